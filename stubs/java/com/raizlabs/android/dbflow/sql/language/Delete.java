// Stand-in for DBFlow 4: DELETE statements.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, null);
    }

    /** Deletes every row of each table. */
    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) new Delete().from(table).execute();
    }
}
