/*
 * Maps RingDailyEntity to the SQLite table tb_daily for DBFlow. It declares one typed Property per
 * column for building queries, the CREATE, INSERT, UPDATE and DELETE statements, and the binders
 * that copy model fields into those statements' placeholders or into ContentValues. Positions in
 * each binder must match the column list of the SQL string it serves, so a new column has to be
 * added to every one of them and to loadFromCursor, which rebuilds a model from a row by column
 * name. Rows are keyed by the auto-incremented _id, and a clash on _id or objectId replaces the
 * old row instead of failing.
 */
package com.mitetro.bhealth.bean.server;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RingDailyEntity_Table extends ModelAdapter<RingDailyEntity> {
    /**
     * Each Property names one column and carries its Java type, so conditions such as _id.eq(...)
     * are typed; the name strings must equal the column names in getCreationQuery.
     */
    public static final Property<Integer> avgHr = new Property<Integer>(RingDailyEntity.class, "avgHr");

    public static final Property<String> swVersion = new Property<String>(RingDailyEntity.class, "swVersion");

    public static final Property<Integer> maxHr = new Property<Integer>(RingDailyEntity.class, "maxHr");

    public static final Property<Integer> minHr = new Property<Integer>(RingDailyEntity.class, "minHr");

    public static final Property<Integer> steps = new Property<Integer>(RingDailyEntity.class, "steps");

    public static final Property<Integer> mode = new Property<Integer>(RingDailyEntity.class, "mode");

    public static final Property<Long> start = new Property<Long>(RingDailyEntity.class, "start");

    public static final Property<Integer> intensity = new Property<Integer>(RingDailyEntity.class, "intensity");

    public static final Property<String> userId = new Property<String>(RingDailyEntity.class, "userId");

    public static final Property<Long> end = new Property<Long>(RingDailyEntity.class, "end");

    public static final Property<Integer> version = new Property<Integer>(RingDailyEntity.class, "version");

    public static final Property<String> platform = new Property<String>(RingDailyEntity.class, "platform");

    public static final Property<String> objectId = new Property<String>(RingDailyEntity.class, "objectId");

    public static final Property<Integer> _id = new Property<Integer>(RingDailyEntity.class, "_id");

    public static final Property<Boolean> isUpload = new Property<Boolean>(RingDailyEntity.class, "isUpload");

    public static final Property<Integer> temperature = new Property<Integer>(RingDailyEntity.class, "temperature");

    /**
     * Holds all sixteen columns in declaration order. This order is not the one the INSERT and
     * UPDATE statements use, which their SQL strings fix.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{avgHr, swVersion, maxHr, minHr,
            steps, mode, start, intensity, userId, end, version, platform, objectId, _id, isUpload, temperature};

    public RingDailyEntity_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final ModelSaver<RingDailyEntity> createSingleModelSaver() {
        // The auto-increment saver works with the key: after an insert it hands the new row id to
        // updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final Class<RingDailyEntity> getModelClass() {
        return RingDailyEntity.class;
    }

    @Override
    public final String getTableName() {
        // Returned already back-quoted because it is pasted into SQL; it must match the table name
        // in the hard-coded statements below.
        return "`tb_daily`";
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded adds back-quotes only when they are missing, so "steps" and "`steps`"
        // reach the same case. Any other name, including one that differs only in letter case,
        // throws.
        final String quoted = QueryBuilder.quoteIfNeeded(name);
        switch (quoted) {
            case "`avgHr`":
                return avgHr;
            case "`swVersion`":
                return swVersion;
            case "`maxHr`":
                return maxHr;
            case "`minHr`":
                return minHr;
            case "`steps`":
                return steps;
            case "`mode`":
                return mode;
            case "`start`":
                return start;
            case "`intensity`":
                return intensity;
            case "`userId`":
                return userId;
            case "`end`":
                return end;
            case "`version`":
                return version;
            case "`platform`":
                return platform;
            case "`objectId`":
                return objectId;
            case "`_id`":
                return _id;
            case "`isUpload`":
                return isUpload;
            case "`temperature`":
                return temperature;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RingDailyEntity model, int start) {
        // Slot numbers are offset by start. With start 0 this fills the 15 slots of
        // getInsertStatementQuery; with start 1, from bindToStatement, it fills slots 2 to 16 of
        // getCompiledStatementQuery, after _id in slot 1.
        statement.bindLong(start + 1, model.getAvgHr());
        // bindStringOrNull writes SQL NULL for a null string, so swVersion, userId and objectId
        // can be stored as NULL.
        statement.bindStringOrNull(start + 2, model.getSwVersion());
        statement.bindLong(start + 3, model.getMaxHr());
        statement.bindLong(start + 4, model.getMinHr());
        statement.bindLong(start + 5, model.getSteps());
        statement.bindLong(start + 6, model.getMode());
        statement.bindLong(start + 7, model.getStart());
        statement.bindLong(start + 8, model.getIntensity());
        statement.bindStringOrNull(start + 9, model.getUserId());
        statement.bindLong(start + 10, model.getEnd());
        statement.bindLong(start + 11, model.getVersion());
        // A null platform is stored as "Android", so this path never writes NULL to that column.
        // bindToInsertValues and bindToUpdateStatement follow the same rule.
        if (model.getPlatform() != null) {
            statement.bindString(start + 12, model.getPlatform());
        } else {
            statement.bindString(start + 12, "Android");
        }
        statement.bindStringOrNull(start + 13, model.getObjectId());
        // The boolean becomes INTEGER 1 or 0, the form that loadFromCursor reads back.
        statement.bindLong(start + 14, model.isUpload ? 1L : 0L);
        statement.bindLong(start + 15, model.temperature);
    }

    @Override
    public final ConflictAction getInsertOnConflictAction() {
        // REPLACE matches the OR REPLACE in the statement strings: a clash on _id or on the unique
        // objectId deletes the old row and writes the new one.
        return ConflictAction.REPLACE;
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike getInsertStatementQuery, this lists _id first, so the key is written explicitly;
        // bindToStatement fills it.
        String s = "INSERT OR REPLACE INTO `tb_daily`(`_id`,`avgHr`,`swVersion`,`maxHr`,`minHr`,`steps`,`mode`,`start`,`intensity`,`userId`,`end`,`version`,`platform`,`objectId`,`isUpload`,`temperature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return s;
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RingDailyEntity model) {
        statement.bindLong(1, model._id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, RingDailyEntity model) {
        // Keys are the same back-quoted column names as in the SQL strings; this variant adds _id
        // to what bindToInsertValues puts in.
        contentValues.put("`_id`", model._id);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RingDailyEntity model) {
        values.put("`avgHr`", model.getAvgHr());
        values.put("`swVersion`", model.getSwVersion());
        values.put("`maxHr`", model.getMaxHr());
        values.put("`minHr`", model.getMinHr());
        values.put("`steps`", model.getSteps());
        values.put("`mode`", model.getMode());
        values.put("`start`", model.getStart());
        values.put("`intensity`", model.getIntensity());
        values.put("`userId`", model.getUserId());
        values.put("`end`", model.getEnd());
        values.put("`version`", model.getVersion());
        values.put("`platform`", model.getPlatform() != null ? model.getPlatform() : "Android");
        values.put("`objectId`", model.getObjectId());
        values.put("`isUpload`", model.isUpload ? 1 : 0);
        values.put("`temperature`", model.temperature);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RingDailyEntity model) {
        // Slots follow the SET list of getUpdateStatementQuery: thirteen fields, then _id at 14,
        // isUpload and temperature at 15 and 16, and _id again at 17 for the WHERE clause. The key
        // is set to its own value, so the matched row is rewritten in place.
        statement.bindLong(1, model.getAvgHr());
        statement.bindStringOrNull(2, model.getSwVersion());
        statement.bindLong(3, model.getMaxHr());
        statement.bindLong(4, model.getMinHr());
        statement.bindLong(5, model.getSteps());
        statement.bindLong(6, model.getMode());
        statement.bindLong(7, model.getStart());
        statement.bindLong(8, model.getIntensity());
        statement.bindStringOrNull(9, model.getUserId());
        statement.bindLong(10, model.getEnd());
        statement.bindLong(11, model.getVersion());
        if (model.getPlatform() != null) {
            statement.bindString(12, model.getPlatform());
        } else {
            statement.bindString(12, "Android");
        }
        statement.bindStringOrNull(13, model.getObjectId());
        statement.bindLong(14, model._id);
        statement.bindLong(15, model.isUpload ? 1L : 0L);
        statement.bindLong(16, model.temperature);
        statement.bindLong(17, model._id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RingDailyEntity model) {
        // Only the key is bound, filling the single placeholder of getDeleteStatementQuery.
        statement.bindLong(1, model._id);
    }


    @Override
    public final String getUpdateStatementQuery() {
        String s = "UPDATE OR REPLACE `tb_daily` SET `avgHr`=?,`swVersion`=?,`maxHr`=?,`minHr`=?,`steps`=?,`mode`=?,`start`=?,`intensity`=?,`userId`=?,`end`=?,`version`=?,`platform`=?,`objectId`=?,`_id`=?,`isUpload`=?,`temperature`=? WHERE `_id`=?";
        return s;
    }

    @Override
    public final String getInsertStatementQuery() {
        String s = "INSERT OR REPLACE INTO `tb_daily`(`avgHr`,`swVersion`,`maxHr`,`minHr`,`steps`,`mode`,`start`,`intensity`,`userId`,`end`,`version`,`platform`,`objectId`,`isUpload`,`temperature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return s;
    }

    @Override
    public final String getCreationQuery() {
        // objectId is UNIQUE ON CONFLICT REPLACE: inserting a row whose objectId is "a" when one
        // with "a" exists deletes the older row. SQLite treats NULLs as distinct here, so any
        // number of rows without objectId can coexist. AUTOINCREMENT keeps SQLite from reusing the
        // id of a deleted row.
        String s = "CREATE TABLE IF NOT EXISTS `tb_daily`(`avgHr` INTEGER, `swVersion` TEXT, `maxHr` INTEGER, `minHr` INTEGER, `steps` INTEGER, `mode` INTEGER, `start` INTEGER, `intensity` INTEGER, `userId` TEXT, `end` INTEGER, `version` INTEGER, `platform` TEXT, `objectId` TEXT UNIQUE ON CONFLICT REPLACE, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `isUpload` INTEGER, `temperature` INTEGER)";
        return s;
    }

    @Override
    public final String getDeleteStatementQuery() {
        String s = "DELETE FROM `tb_daily` WHERE `_id`=?";
        return s;
    }

    @Override
    public final void updateAutoIncrement(RingDailyEntity model, Number id) {
        // Receives the id SQLite assigned on insert and narrows it to int, because _id is declared
        // int.
        model._id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(RingDailyEntity model) {
        return model._id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    @Override
    public final boolean exists(RingDailyEntity model, DatabaseWrapper wrapper) {
        // A model with _id 0 or less counts as absent without touching the database; otherwise a
        // COUNT on the key clause decides. A hand-set _id that matches no row therefore reports
        // false.
        return model._id > 0 && SQLite.selectCountOf()
                .from(RingDailyEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, RingDailyEntity model) {
        // Columns are looked up by name, so the cursor's column order does not matter; the
        // OrDefault readers fall back to a default when a column is missing or NULL.
        model.setAvgHr(cursor.getIntOrDefault("avgHr"));
        model.setSwVersion(cursor.getStringOrDefault("swVersion"));
        model.setMaxHr(cursor.getIntOrDefault("maxHr"));
        model.setMinHr(cursor.getIntOrDefault("minHr"));
        model.setSteps(cursor.getIntOrDefault("steps"));
        model.setMode(cursor.getIntOrDefault("mode"));
        model.setStart(cursor.getLongOrDefault("start"));
        model.setIntensity(cursor.getIntOrDefault("intensity"));
        model.setUserId(cursor.getStringOrDefault("userId"));
        model.setEnd(cursor.getLongOrDefault("end"));
        // Falls back to 0, not the field initializer's 1, while platform falls back to "Android",
        // the same value the write path stores in place of null.
        model.setVersion(cursor.getIntOrDefault("version", 0));
        model.setPlatform(cursor.getStringOrDefault("platform", "Android"));
        model.setObjectId(cursor.getStringOrDefault("objectId"));
        model._id = cursor.getIntOrDefault("_id");


        // isUpload is read by hand because getBoolean needs a present, non-null column; a missing
        // or NULL column gives false, the same as a new object.
        int index_isUpload = cursor.getColumnIndex("isUpload");
        if (index_isUpload != -1 && !cursor.isNull(index_isUpload)) {
            model.isUpload = cursor.getBoolean(index_isUpload);
        } else {
            model.isUpload = false;
        }
        model.temperature = cursor.getIntOrDefault("temperature");
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RingDailyEntity model) {
        // Builds the single condition _id = model._id, which exists uses to count the matching
        // row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model._id));
        return clause;
    }

    @Override
    public final RingDailyEntity newInstance() {
        // Supplies an empty model for loadFromCursor to fill, through RingDailyEntity's
        // no-argument constructor.
        return new RingDailyEntity();
    }
}
