/*
 * Lets DBFlow keep a byte[] field in a TEXT column: getDBValue writes it as a Gson JSON array and
 * getModelValue parses it back, so {1,-2} round-trips through "[1,-2]".
 */
package com.mitetro.bhealth.db.typeconverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class ByteArrayTypeConverter extends TypeConverter<String, byte[]>{
    public Gson gson = new Gson();
    @Override
    public String getDBValue(byte[] model) {
        return gson.toJson(model);
    }

    @Override
    public byte[] getModelValue(String dbValue) {
        return  gson.fromJson(dbValue,new TypeToken<byte[]>() {}.getType());
    }

}
