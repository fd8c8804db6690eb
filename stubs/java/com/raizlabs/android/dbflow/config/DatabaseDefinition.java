// Stand-in for DBFlow 4: one SQLite database (file "<name>.db") with its tables and migrations.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseDefinition {
    final List<ModelAdapter<?>> adapters = new ArrayList<>();
    final List<AlterTableMigration<?>> migrations = new ArrayList<>();
    private final SQLiteOpenHelper helper;
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Context context, Database database) {
        helper = new SQLiteOpenHelper(context, database.name() + ".db", null, database.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (ModelAdapter<?> adapter : adapters) db.execSQL(adapter.getCreationQuery());
            }

            /** Migrates the tables that exist, then creates the ones that don't. */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseWrapper wrapper = new DatabaseWrapper(db);
                for (AlterTableMigration<?> migration : migrations) migration.migrate(wrapper);
                onCreate(db);
            }
        };
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        return wrapper;
    }

    /** Runs the work in one transaction: all of it is kept, or none if it throws. */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper db = getWritableDatabase();
        db.beginTransaction();
        try {
            transaction.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The work, to be queued with execute() after setting its callbacks. */
    public Transaction beginTransactionAsync(ITransaction transaction) {
        return new Transaction(this, transaction);
    }

    synchronized void close() {
        helper.close();
        wrapper = null;
    }
}
