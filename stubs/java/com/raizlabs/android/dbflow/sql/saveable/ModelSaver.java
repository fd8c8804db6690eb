// Stand-in for DBFlow 4: saves, inserts, updates and deletes one model through its adapter's SQL.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Unlike DBFlow's ModelSaver, no model-change notification is sent after insert, update or delete.
 */
public class ModelSaver<T> {
    protected ModelAdapter<T> adapter;

    public void setModelAdapter(ModelAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Updates the row when it exists and the update changes it, else inserts. */
    public boolean save(T model, DatabaseWrapper db) {
        return adapter.exists(model, db) && update(model, db) || insert(model, db) != -1;
    }

    /** The new row id, or -1. */
    public long insert(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getUpdateStatementQuery());
        try {
            adapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getDeleteStatementQuery());
        try {
            adapter.bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
