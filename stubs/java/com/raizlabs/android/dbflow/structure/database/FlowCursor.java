// Stand-in for DBFlow 4: a cursor read by column name, with defaults for missing or NULL columns.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    /** The column's index, or -1 when the cursor lacks it or its value is NULL. */
    private int valueIndex(String column) {
        int index = getColumnIndex(column);
        return index != -1 && !isNull(index) ? index : -1;
    }

    public int getIntOrDefault(String column) {
        return getIntOrDefault(column, 0);
    }

    public int getIntOrDefault(String column, int defaultValue) {
        int index = valueIndex(column);
        return index == -1 ? defaultValue : getInt(index);
    }

    public long getLongOrDefault(String column) {
        int index = valueIndex(column);
        return index == -1 ? 0L : getLong(index);
    }

    public float getFloatOrDefault(String column) {
        int index = valueIndex(column);
        return index == -1 ? 0f : getFloat(index);
    }

    public String getStringOrDefault(String column) {
        return getStringOrDefault(column, null);
    }

    public String getStringOrDefault(String column, String defaultValue) {
        int index = valueIndex(column);
        return index == -1 ? defaultValue : getString(index);
    }

    public boolean getBooleanOrDefault(String column) {
        int index = valueIndex(column);
        return index != -1 && getBoolean(index);
    }

    /** Booleans are stored as INTEGER 1/0. */
    public boolean getBoolean(int index) {
        return getInt(index) != 0;
    }
}
