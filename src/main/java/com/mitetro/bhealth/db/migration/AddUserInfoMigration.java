/*
 * Adds eight columns to the table behind LocalUserEntity through DBFlow's queued ALTER TABLE
 * statements. Existing rows read NULL for each new column, and running this on a table that
 * already has any of these names fails in SQLite.
 */
package com.mitetro.bhealth.db.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.mitetro.bhealth.db.LocalUserEntity;

public class AddUserInfoMigration extends AlterTableMigration<LocalUserEntity> {
    public AddUserInfoMigration(Class<LocalUserEntity> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "bodimetricsAccount");
        addColumn(SQLiteType.TEXT, "email");
        addColumn(SQLiteType.INTEGER, "wearTestState");
        addColumn(SQLiteType.TEXT, "password");
        addColumn(SQLiteType.INTEGER, "loginTime");
        addColumn(SQLiteType.INTEGER, "SBP");
        addColumn(SQLiteType.INTEGER, "DBP");
        addColumn(SQLiteType.INTEGER, "hasHBP");
    }
}
