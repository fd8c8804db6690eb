/*
 * Maps an int[] field to a TEXT column for DBFlow using Gson, so {3, 4} is stored as "[3,4]" and
 * parsed back through the int[] TypeToken.
 */
package com.mitetro.bhealth.db.typeconverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class IntArrayTypeConverter extends TypeConverter<String, int[]>{

    public Gson gson = new Gson();
    @Override
    public String getDBValue(int[] model) {
        return gson.toJson(model);
    }

    @Override
    public int[] getModelValue(String dbValue) {
        return  gson.fromJson(dbValue,new TypeToken<int[]>() {}.getType());
    }
}
