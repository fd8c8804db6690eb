/*
 * Brings an existing local table for RingSportEntity up to the entity's current column set by
 * appending columns with DBFlow's ALTER TABLE migration. The constructor hands the entity class to
 * the base, which resolves the table name. onPreMigrate then queues one ADD COLUMN per call, and
 * the base migration runs the queued statements in the order they were added. Rows already in the
 * table get NULL in every new column, so code reading these values must cope with missing data on
 * old records.
 */
package com.mitetro.bhealth.db.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.mitetro.bhealth.bean.server.RingSportEntity;

/**
 * SQLite rejects adding a column that already exists, so every name listed here must be absent
 * from the table the migration runs against. A column added to the entity later needs its own
 * migration rather than an extra line in this list.
 */
public class AddRingSportColumnMigration extends AlterTableMigration<RingSportEntity> {
    public AddRingSportColumnMigration(Class<RingSportEntity> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // SQLiteType sets the declared type and with it the column affinity: INTEGER for
        // whole-number fields, REAL for fractional ones such as calories, TEXT for strings.
        addColumn(SQLiteType.INTEGER, "steps");
        addColumn(SQLiteType.REAL, "calories");
        addColumn(SQLiteType.INTEGER, "downIndexW");
        addColumn(SQLiteType.INTEGER, "downTimes4");
        addColumn(SQLiteType.INTEGER, "downIndex4");
        addColumn(SQLiteType.INTEGER, "maxDownDuration4");
        addColumn(SQLiteType.INTEGER, "downIndexW4");
        addColumn(SQLiteType.INTEGER, "sleepMinutes");
        addColumn(SQLiteType.INTEGER, "secondsUnder100");
        addColumn(SQLiteType.INTEGER, "secondsUnder75");
        addColumn(SQLiteType.INTEGER, "secondsUnder65");
        addColumn(SQLiteType.INTEGER, "shareUnder100");
        addColumn(SQLiteType.INTEGER, "shareUnder75");
        addColumn(SQLiteType.INTEGER, "shareUnder65");
        // 氧减3%
        addColumn(SQLiteType.INTEGER, "ODI3Less100Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less95Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less90Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less85Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less80Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less75Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less70Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less65Cnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less60Cnt");
        // Each Cnt column above has a Percent partner with the same threshold suffix, nine of
        // each, and both kinds are declared INTEGER.
        addColumn(SQLiteType.INTEGER, "ODI3Less100Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less95Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less90Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less85Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less80Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less75Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less70Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less65Percent");
        addColumn(SQLiteType.INTEGER, "ODI3Less60Percent");
        // The duration buckets run from under 10s to under 60s plus one over-60s column, giving
        // seven counts followed by seven matching Percent columns.
        addColumn(SQLiteType.INTEGER, "ODI3Less10sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less20sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less30sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less40sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less50sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less60sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Longer60sCnt");
        addColumn(SQLiteType.INTEGER, "ODI3Less10sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Less20sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Less30sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Less40sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Less50sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Less60sPercent");
        addColumn(SQLiteType.INTEGER, "ODI3Longer60sPercent");
        // 氧减4%
        addColumn(SQLiteType.INTEGER, "ODI4Less100Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less95Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less90Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less85Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less80Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less75Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less70Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less65Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less60Cnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less100Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less95Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less90Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less85Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less80Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less75Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less70Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less65Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less60Percent");
        addColumn(SQLiteType.INTEGER, "ODI4Less10sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less20sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less30sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less40sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less50sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less60sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Longer60sCnt");
        addColumn(SQLiteType.INTEGER, "ODI4Less10sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Less20sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Less30sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Less40sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Less50sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Less60sPercent");
        addColumn(SQLiteType.INTEGER, "ODI4Longer60sPercent");
        // The remaining columns are not grouped; note that SBP and DBP are REAL in this table.
        addColumn(SQLiteType.INTEGER, "temp");
        addColumn(SQLiteType.TEXT, "tempArr");
        addColumn(SQLiteType.TEXT, "dataUrl");
        addColumn(SQLiteType.TEXT, "objectId");
        addColumn(SQLiteType.REAL, "SBP");
        addColumn(SQLiteType.REAL, "DBP");
        addColumn(SQLiteType.REAL, "configSBP");
        addColumn(SQLiteType.REAL, "configDBP");
        addColumn(SQLiteType.REAL, "SDNN");
        addColumn(SQLiteType.TEXT, "chEcg");
    }
}
