// Stand-in for DBFlow 4: a migration that adds columns to a model's table with ALTER TABLE.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    /** Subclasses declare their columns here with addColumn. */
    public void onPreMigrate() {
    }

    public void addColumn(SQLiteType type, String name) {
        columns.add(QueryBuilder.quoteIfNeeded(name) + " " + type.name());
    }

    /**
     * Adds the declared columns, one ALTER TABLE each. A table that does not exist yet is left
     * alone (it is then created whole). Adding a column the table already has fails, as in SQLite.
     */
    public void migrate(DatabaseWrapper db) {
        columns.clear();
        onPreMigrate();
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        String bare = tableName.startsWith("`") ? tableName.substring(1, tableName.length() - 1) : tableName;
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{bare})) {
            if (!c.moveToFirst()) return;
        }
        for (String column : columns) db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
    }
}
