// Stand-in for DBFlow 4: a model that saves itself through its registered adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class BaseModel {
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    private ModelSaver<BaseModel> saver() {
        return adapter().getModelSaver();
    }

    private DatabaseWrapper db() {
        return adapter().getDatabaseDefinition().getWritableDatabase();
    }

    /** Updates this row if it exists, else inserts it. */
    public boolean save() {
        return save(db());
    }

    public boolean save(DatabaseWrapper databaseWrapper) {
        return saver().save(this, databaseWrapper);
    }

    /** The new row id, or -1. */
    public long insert() {
        return saver().insert(this, db());
    }

    public boolean update() {
        return saver().update(this, db());
    }

    public boolean delete() {
        return saver().delete(this, db());
    }
}
