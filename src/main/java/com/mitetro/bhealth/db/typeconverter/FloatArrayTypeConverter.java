/*
 * Stores a float[] field as JSON text for DBFlow via Gson, so {1.5f, 2f} becomes "[1.5,2.0]"; a
 * null array is written as the text null and reads back as null.
 */
package com.mitetro.bhealth.db.typeconverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class FloatArrayTypeConverter extends TypeConverter<String, float[]>{
    public Gson gson = new Gson();
    @Override
    public String getDBValue(float[] model) {
        return gson.toJson(model);
    }

    @Override
    public float[] getModelValue(String dbValue) {
        return  gson.fromJson(dbValue,new TypeToken<float[]>() {}.getType());
    }

}
