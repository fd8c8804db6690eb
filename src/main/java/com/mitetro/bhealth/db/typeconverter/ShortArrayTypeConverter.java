/*
 * Converts a short[] field to and from JSON text for DBFlow with Gson; values keep their sign, so
 * {-1, 300} is stored as "[-1,300]".
 */
package com.mitetro.bhealth.db.typeconverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class ShortArrayTypeConverter extends TypeConverter<String, short[]>{
    public Gson gson = new Gson();
    @Override
    public String getDBValue(short[] model) {
        return gson.toJson(model);
    }

    @Override
    public short[] getModelValue(String dbValue) {
        return  gson.fromJson(dbValue,new TypeToken<short[]>() {}.getType());
    }

}
