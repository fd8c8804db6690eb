// Stand-in for DBFlow 4: saver for tables whose key SQLite assigns; writes the new id to the model.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model, DatabaseWrapper db) {
        long id = super.insert(model, db);
        if (id != -1) adapter.updateAutoIncrement(model, id);
        return id;
    }
}
