/*
 * Maps each RingSportEntity to one SQLite row for DBFlow. The static Property objects name the
 * columns, the SQL strings and bind methods write a model, loadFromCursor reads one back, and _id
 * alone identifies a row for updates, deletes and exists. Writes come in two widths: the insert
 * statement and bindToInsertStatement carry the 130 non-key columns, while the compiled statement
 * and bindToStatement put _id first, for 131. bindToUpdateStatement reuses the 130-column binder
 * and appends _id, and the ContentValues pair follows the same split.
 */
package com.mitetro.bhealth.bean.server;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.mitetro.bhealth.db.typeconverter.ByteArrayTypeConverter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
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

/**
 * DBFlow adapter for RingSportEntity. @Table names no table, so the table is `RingSportEntity`.
 * Its columns are the entity's @Column fields in declaration order, after the autoincrement key
 * _id; the arrays are not stored, and the raw data bytes are stored as JSON text. Every column
 * list, bind method and cursor read below must keep the same columns in step.
 */
public final class RingSportEntity_Table extends ModelAdapter<RingSportEntity> {
    /**
     * Typed column handles: each Property pairs the entity class with a column name, so conditions
     * such as _id.eq(...) in getPrimaryConditionClause are built from these objects rather than
     * from raw strings. The name given here must match the backticked name in every SQL string and
     * the key read in loadFromCursor, since nothing checks one against the other.
     */
    public static final Property<Integer> _id = new Property<Integer>(RingSportEntity.class, "_id");
    public static final Property<Integer> dataStopType = new Property<Integer>(RingSportEntity.class, "dataStopType");
    public static final Property<Integer> dataType = new Property<Integer>(RingSportEntity.class, "dataType");
    /**
     * Declared Boolean although the column type is INTEGER: writes store 1 for true and 0 for
     * false, and getBooleanOrDefault turns 1 back into true. syncTobodimetrics on the next line
     * follows the same encoding in every bind and read.
     */
    public static final Property<Boolean> isUploaded = new Property<Boolean>(RingSportEntity.class, "isUploaded");
    public static final Property<Boolean> syncTobodimetrics = new Property<Boolean>(RingSportEntity.class, "syncTobodimetrics");
    /**
     * The four TEXT columns mac, sn, swVer and model are bound with bindStringOrNull and put into
     * ContentValues as they are, so a null field is stored as SQL NULL rather than failing the
     * write.
     */
    public static final Property<String> mac = new Property<String>(RingSportEntity.class, "mac");
    public static final Property<String> sn = new Property<String>(RingSportEntity.class, "sn");
    public static final Property<String> swVer = new Property<String>(RingSportEntity.class, "swVer");
    public static final Property<String> model = new Property<String>(RingSportEntity.class, "model");
    /**
     * Integer properties back INTEGER columns; the int fields are widened to long by bindLong on
     * the way in and read with getIntOrDefault on the way out, so the value is unchanged.
     */
    public static final Property<Integer> timezone = new Property<Integer>(RingSportEntity.class, "timezone");
    public static final Property<Integer> handOnDuration = new Property<Integer>(RingSportEntity.class, "handOnDuration");
    /**
     * The secondsUnder group holds int counts, and the shareUnder group below holds floats for the
     * same thresholds. They are separate columns and nothing in this adapter ties one to the
     * other, so writing one does not change its partner.
     */
    public static final Property<Integer> secondsUnder95 = new Property<Integer>(RingSportEntity.class, "secondsUnder95");
    public static final Property<Integer> secondsUnder90 = new Property<Integer>(RingSportEntity.class, "secondsUnder90");
    public static final Property<Integer> secondsUnder85 = new Property<Integer>(RingSportEntity.class, "secondsUnder85");
    public static final Property<Integer> secondsUnder80 = new Property<Integer>(RingSportEntity.class, "secondsUnder80");
    public static final Property<Integer> secondsUnder70 = new Property<Integer>(RingSportEntity.class, "secondsUnder70");
    public static final Property<Integer> secondsUnder60 = new Property<Integer>(RingSportEntity.class, "secondsUnder60");
    /**
     * Float properties back REAL columns. bindDouble widens a float to double, which is exact, and
     * getFloatOrDefault narrows the stored double back, so a value such as 0.125f reads back
     * unchanged.
     */
    public static final Property<Float> shareUnder95 = new Property<Float>(RingSportEntity.class, "shareUnder95");
    public static final Property<Float> shareUnder90 = new Property<Float>(RingSportEntity.class, "shareUnder90");
    public static final Property<Float> shareUnder85 = new Property<Float>(RingSportEntity.class, "shareUnder85");
    public static final Property<Float> shareUnder80 = new Property<Float>(RingSportEntity.class, "shareUnder80");
    public static final Property<Float> shareUnder70 = new Property<Float>(RingSportEntity.class, "shareUnder70");
    public static final Property<Float> shareUnder60 = new Property<Float>(RingSportEntity.class, "shareUnder60");
    /**
     * institutions is a single TEXT column: the adapter stores and returns one string, null
     * included, whatever that string holds.
     */
    public static final Property<String> institutions = new Property<String>(RingSportEntity.class, "institutions");
    public static final Property<Integer> algVer = new Property<Integer>(RingSportEntity.class, "algVer");
    public static final Property<Float> avgO2 = new Property<Float>(RingSportEntity.class, "avgO2");
    public static final Property<Integer> avgPr = new Property<Integer>(RingSportEntity.class, "avgPr");
    public static final Property<Integer> deepMinutes = new Property<Integer>(RingSportEntity.class, "deepMinutes");
    public static final Property<Float> downIndex = new Property<Float>(RingSportEntity.class, "downIndex");
    public static final Property<Integer> downTimes = new Property<Integer>(RingSportEntity.class, "downTimes");
    public static final Property<Integer> duration = new Property<Integer>(RingSportEntity.class, "duration");
    /**
     * endAt and startAt are the only Long properties. They are bound with bindLong without
     * widening and read with getLongOrDefault, so they keep the full 64-bit range, unlike the int
     * columns, which pass through an int field on both sides.
     */
    public static final Property<Long> endAt = new Property<Long>(RingSportEntity.class, "endAt");
    public static final Property<Integer> lightMinutes = new Property<Integer>(RingSportEntity.class, "lightMinutes");
    public static final Property<Integer> maxDownDuration = new Property<Integer>(RingSportEntity.class, "maxDownDuration");
    public static final Property<Float> maxO2 = new Property<Float>(RingSportEntity.class, "maxO2");
    public static final Property<Integer> maxPr = new Property<Integer>(RingSportEntity.class, "maxPr");
    public static final Property<Float> minO2 = new Property<Float>(RingSportEntity.class, "minO2");
    public static final Property<Integer> minPr = new Property<Integer>(RingSportEntity.class, "minPr");
    public static final Property<Integer> offhandMinutes = new Property<Integer>(RingSportEntity.class, "offhandMinutes");
    public static final Property<Integer> remMinutes = new Property<Integer>(RingSportEntity.class, "remMinutes");
    public static final Property<Long> startAt = new Property<Long>(RingSportEntity.class, "startAt");
    /**
     * userId and patientId are plain TEXT copies with no link to another table, so the database
     * does not check that they name an existing user or patient.
     */
    public static final Property<String> userId = new Property<String>(RingSportEntity.class, "userId");
    public static final Property<String> patientId = new Property<String>(RingSportEntity.class, "patientId");
    public static final Property<Integer> wakeMinutes = new Property<Integer>(RingSportEntity.class, "wakeMinutes");
    public static final Property<Integer> steps = new Property<Integer>(RingSportEntity.class, "steps");
    public static final Property<Float> calories = new Property<Float>(RingSportEntity.class, "calories");
    /**
     * This run mixes types: downIndexW, downIndex4 and downIndexW4 are floats bound with
     * bindDouble, while downTimes4 and maxDownDuration4 are ints bound with bindLong. Each
     * position keeps its type through both write and read.
     */
    public static final Property<Float> downIndexW = new Property<Float>(RingSportEntity.class, "downIndexW");
    public static final Property<Integer> downTimes4 = new Property<Integer>(RingSportEntity.class, "downTimes4");
    public static final Property<Float> downIndex4 = new Property<Float>(RingSportEntity.class, "downIndex4");
    public static final Property<Integer> maxDownDuration4 = new Property<Integer>(RingSportEntity.class, "maxDownDuration4");
    public static final Property<Float> downIndexW4 = new Property<Float>(RingSportEntity.class, "downIndexW4");
    /**
     * objectId is an ordinary TEXT column, not a key. Rows are found only by _id and the table has
     * no unique constraint on this column, so two rows may carry the same objectId, and an unset
     * one is stored as NULL.
     */
    public static final Property<String> objectId = new Property<String>(RingSportEntity.class, "objectId");
    public static final Property<Integer> sleepMinutes = new Property<Integer>(RingSportEntity.class, "sleepMinutes");
    /**
     * secondsUnder100, 75 and 65 and their share columns come after sleepMinutes rather than next
     * to secondsUnder95; for example, secondsUnder100 binds at start + 53 while secondsUnder95
     * binds at start + 11. Their position here is the position they hold everywhere else.
     */
    public static final Property<Integer> secondsUnder100 = new Property<Integer>(RingSportEntity.class, "secondsUnder100");
    public static final Property<Integer> secondsUnder75 = new Property<Integer>(RingSportEntity.class, "secondsUnder75");
    public static final Property<Integer> secondsUnder65 = new Property<Integer>(RingSportEntity.class, "secondsUnder65");
    public static final Property<Float> shareUnder100 = new Property<Float>(RingSportEntity.class, "shareUnder100");
    public static final Property<Float> shareUnder75 = new Property<Float>(RingSportEntity.class, "shareUnder75");
    public static final Property<Float> shareUnder65 = new Property<Float>(RingSportEntity.class, "shareUnder65");
    /**
     * The ODI3 block has four runs: nine Less…Cnt integer counts for the thresholds 100 down to
     * 60, nine matching Less…Percent floats, then seven duration-bucket counts from Less10s to
     * Longer60s and their seven Percent floats, 32 columns in all.
     */
    public static final Property<Integer> ODI3Less100Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less100Cnt");
    public static final Property<Integer> ODI3Less95Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less95Cnt");
    public static final Property<Integer> ODI3Less90Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less90Cnt");
    public static final Property<Integer> ODI3Less85Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less85Cnt");
    public static final Property<Integer> ODI3Less80Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less80Cnt");
    public static final Property<Integer> ODI3Less75Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less75Cnt");
    public static final Property<Integer> ODI3Less70Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less70Cnt");
    public static final Property<Integer> ODI3Less65Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less65Cnt");
    public static final Property<Integer> ODI3Less60Cnt = new Property<Integer>(RingSportEntity.class, "ODI3Less60Cnt");
    public static final Property<Float> ODI3Less100Percent = new Property<Float>(RingSportEntity.class, "ODI3Less100Percent");
    public static final Property<Float> ODI3Less95Percent = new Property<Float>(RingSportEntity.class, "ODI3Less95Percent");
    public static final Property<Float> ODI3Less90Percent = new Property<Float>(RingSportEntity.class, "ODI3Less90Percent");
    public static final Property<Float> ODI3Less85Percent = new Property<Float>(RingSportEntity.class, "ODI3Less85Percent");
    public static final Property<Float> ODI3Less80Percent = new Property<Float>(RingSportEntity.class, "ODI3Less80Percent");
    public static final Property<Float> ODI3Less75Percent = new Property<Float>(RingSportEntity.class, "ODI3Less75Percent");
    public static final Property<Float> ODI3Less70Percent = new Property<Float>(RingSportEntity.class, "ODI3Less70Percent");
    public static final Property<Float> ODI3Less65Percent = new Property<Float>(RingSportEntity.class, "ODI3Less65Percent");
    public static final Property<Float> ODI3Less60Percent = new Property<Float>(RingSportEntity.class, "ODI3Less60Percent");
    /**
     * The duration buckets have seven entries, not nine: six Less…s buckets plus one Longer60s, so
     * these Cnt and Percent runs are shorter than the threshold runs above them.
     */
    public static final Property<Integer> ODI3Less10sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less10sCnt");
    public static final Property<Integer> ODI3Less20sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less20sCnt");
    public static final Property<Integer> ODI3Less30sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less30sCnt");
    public static final Property<Integer> ODI3Less40sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less40sCnt");
    public static final Property<Integer> ODI3Less50sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less50sCnt");
    public static final Property<Integer> ODI3Less60sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Less60sCnt");
    public static final Property<Integer> ODI3Longer60sCnt = new Property<Integer>(RingSportEntity.class, "ODI3Longer60sCnt");
    public static final Property<Float> ODI3Less10sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less10sPercent");
    public static final Property<Float> ODI3Less20sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less20sPercent");
    public static final Property<Float> ODI3Less30sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less30sPercent");
    public static final Property<Float> ODI3Less40sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less40sPercent");
    public static final Property<Float> ODI3Less50sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less50sPercent");
    public static final Property<Float> ODI3Less60sPercent = new Property<Float>(RingSportEntity.class, "ODI3Less60sPercent");
    public static final Property<Float> ODI3Longer60sPercent = new Property<Float>(RingSportEntity.class, "ODI3Longer60sPercent");
    /**
     * The ODI4 block repeats the ODI3 layout column for column, 32 more columns. In
     * bindToInsertStatement the ODI3 block fills start + 59 to start + 90, and this block fills
     * start + 91 to start + 122.
     */
    public static final Property<Integer> ODI4Less100Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less100Cnt");
    public static final Property<Integer> ODI4Less95Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less95Cnt");
    public static final Property<Integer> ODI4Less90Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less90Cnt");
    public static final Property<Integer> ODI4Less85Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less85Cnt");
    public static final Property<Integer> ODI4Less80Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less80Cnt");
    public static final Property<Integer> ODI4Less75Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less75Cnt");
    public static final Property<Integer> ODI4Less70Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less70Cnt");
    public static final Property<Integer> ODI4Less65Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less65Cnt");
    public static final Property<Integer> ODI4Less60Cnt = new Property<Integer>(RingSportEntity.class, "ODI4Less60Cnt");
    public static final Property<Float> ODI4Less100Percent = new Property<Float>(RingSportEntity.class, "ODI4Less100Percent");
    public static final Property<Float> ODI4Less95Percent = new Property<Float>(RingSportEntity.class, "ODI4Less95Percent");
    public static final Property<Float> ODI4Less90Percent = new Property<Float>(RingSportEntity.class, "ODI4Less90Percent");
    public static final Property<Float> ODI4Less85Percent = new Property<Float>(RingSportEntity.class, "ODI4Less85Percent");
    public static final Property<Float> ODI4Less80Percent = new Property<Float>(RingSportEntity.class, "ODI4Less80Percent");
    public static final Property<Float> ODI4Less75Percent = new Property<Float>(RingSportEntity.class, "ODI4Less75Percent");
    public static final Property<Float> ODI4Less70Percent = new Property<Float>(RingSportEntity.class, "ODI4Less70Percent");
    public static final Property<Float> ODI4Less65Percent = new Property<Float>(RingSportEntity.class, "ODI4Less65Percent");
    public static final Property<Float> ODI4Less60Percent = new Property<Float>(RingSportEntity.class, "ODI4Less60Percent");
    public static final Property<Integer> ODI4Less10sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less10sCnt");
    public static final Property<Integer> ODI4Less20sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less20sCnt");
    public static final Property<Integer> ODI4Less30sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less30sCnt");
    public static final Property<Integer> ODI4Less40sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less40sCnt");
    public static final Property<Integer> ODI4Less50sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less50sCnt");
    public static final Property<Integer> ODI4Less60sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Less60sCnt");
    public static final Property<Integer> ODI4Longer60sCnt = new Property<Integer>(RingSportEntity.class, "ODI4Longer60sCnt");
    public static final Property<Float> ODI4Less10sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less10sPercent");
    public static final Property<Float> ODI4Less20sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less20sPercent");
    public static final Property<Float> ODI4Less30sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less30sPercent");
    public static final Property<Float> ODI4Less40sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less40sPercent");
    public static final Property<Float> ODI4Less50sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less50sPercent");
    public static final Property<Float> ODI4Less60sPercent = new Property<Float>(RingSportEntity.class, "ODI4Less60sPercent");
    public static final Property<Float> ODI4Longer60sPercent = new Property<Float>(RingSportEntity.class, "ODI4Longer60sPercent");
    /**
     * temp is an INTEGER column backed by an int field, so only whole values are stored.
     */
    public static final Property<Integer> temp = new Property<Integer>(RingSportEntity.class, "temp");
    public static final Property<String> dataUrl = new Property<String>(RingSportEntity.class, "dataUrl");
    /**
     * SBP, DBP, configSBP, configDBP and SDNN are REAL columns bound with bindDouble and read with
     * getFloatOrDefault, the same float round trip as the share columns.
     */
    public static final Property<Float> SBP = new Property<Float>(RingSportEntity.class, "SBP");
    public static final Property<Float> DBP = new Property<Float>(RingSportEntity.class, "DBP");
    public static final Property<Float> configSBP = new Property<Float>(RingSportEntity.class, "configSBP");
    public static final Property<Float> configDBP = new Property<Float>(RingSportEntity.class, "configDBP");
    public static final Property<Float> SDNN = new Property<Float>(RingSportEntity.class, "SDNN");
    /**
     * This Property is typed String because the column holds the converter's text, while the
     * entity field is a byte array. A condition built on it compares against that stored text, not
     * against the bytes.
     */
    public static final Property<String> data = new Property<String>(RingSportEntity.class, "data");

    /**
     * Holds all 131 properties, _id first and the rest in declaration order, which is also the
     * column order of getCompiledStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            _id, dataStopType, dataType, isUploaded, syncTobodimetrics, mac, sn, swVer, model, timezone,
            handOnDuration, secondsUnder95, secondsUnder90, secondsUnder85, secondsUnder80,
            secondsUnder70, secondsUnder60, shareUnder95, shareUnder90, shareUnder85, shareUnder80,
            shareUnder70, shareUnder60, institutions, algVer, avgO2, avgPr, deepMinutes, downIndex,
            downTimes, duration, endAt, lightMinutes, maxDownDuration, maxO2, maxPr, minO2, minPr,
            offhandMinutes, remMinutes, startAt, userId, patientId, wakeMinutes, steps, calories,
            downIndexW, downTimes4, downIndex4, maxDownDuration4, downIndexW4, objectId, sleepMinutes,
            secondsUnder100, secondsUnder75, secondsUnder65, shareUnder100, shareUnder75, shareUnder65,
            ODI3Less100Cnt, ODI3Less95Cnt, ODI3Less90Cnt, ODI3Less85Cnt, ODI3Less80Cnt, ODI3Less75Cnt,
            ODI3Less70Cnt, ODI3Less65Cnt, ODI3Less60Cnt, ODI3Less100Percent, ODI3Less95Percent,
            ODI3Less90Percent, ODI3Less85Percent, ODI3Less80Percent, ODI3Less75Percent,
            ODI3Less70Percent, ODI3Less65Percent, ODI3Less60Percent, ODI3Less10sCnt, ODI3Less20sCnt,
            ODI3Less30sCnt, ODI3Less40sCnt, ODI3Less50sCnt, ODI3Less60sCnt, ODI3Longer60sCnt,
            ODI3Less10sPercent, ODI3Less20sPercent, ODI3Less30sPercent, ODI3Less40sPercent,
            ODI3Less50sPercent, ODI3Less60sPercent, ODI3Longer60sPercent, ODI4Less100Cnt, ODI4Less95Cnt,
            ODI4Less90Cnt, ODI4Less85Cnt, ODI4Less80Cnt, ODI4Less75Cnt, ODI4Less70Cnt, ODI4Less65Cnt,
            ODI4Less60Cnt, ODI4Less100Percent, ODI4Less95Percent, ODI4Less90Percent, ODI4Less85Percent,
            ODI4Less80Percent, ODI4Less75Percent, ODI4Less70Percent, ODI4Less65Percent,
            ODI4Less60Percent, ODI4Less10sCnt, ODI4Less20sCnt, ODI4Less30sCnt, ODI4Less40sCnt,
            ODI4Less50sCnt, ODI4Less60sCnt, ODI4Longer60sCnt, ODI4Less10sPercent, ODI4Less20sPercent,
            ODI4Less30sPercent, ODI4Less40sPercent, ODI4Less50sPercent, ODI4Less60sPercent,
            ODI4Longer60sPercent, temp, dataUrl, SBP, DBP, configSBP, configDBP, SDNN, data};

    /**
     * Only forwards the database definition to ModelAdapter; beyond the static properties, the
     * adapter holds no state of its own.
     */
    public RingSportEntity_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final ModelSaver<RingSportEntity> createSingleModelSaver() {
        // Inserts leave out _id and copy the id SQLite assigns back through updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    /**
     * getModelClass and newInstance must name the same entity class, since the adapter fills the
     * objects newInstance returns.
     */
    @Override
    public final Class<RingSportEntity> getModelClass() {
        return RingSportEntity.class;
    }

    /**
     * The backticks quote the identifier, and this is the same quoted name written into every SQL
     * string below.
     */
    @Override
    public final String getTableName() {
        return "`RingSportEntity`";
    }

    /**
     * Returns the shared static array itself rather than a copy, so every caller sees the same
     * order and the same entries.
     */
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * NONE matches the statements here, which are plain INSERT and UPDATE with no OR clause.
     * SQLite's default then applies: an insert that breaks the only constraint, a duplicate _id
     * from the compiled statement, is aborted with an error instead of replacing the old row.
     */
    @Override
    public final ConflictAction getInsertOnConflictAction() {
        return ConflictAction.NONE;
    }

    /**
     * The UPDATE's SET list leaves _id out, so an update cannot create a key collision whatever
     * this action is.
     */
    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.NONE;
    }

    /**
     * IF NOT EXISTS makes the statement do nothing when the table is already there, so on an
     * existing database any column listed here but absent from the old table must come from a
     * migration such as those registered in FlowManager.init. AUTOINCREMENT means SQLite never
     * reuses the _id of a deleted row. Booleans, ints and longs are INTEGER, floats REAL, and
     * strings and the converted data TEXT.
     */
    @Override
    public final String getCreationQuery() {
        // No column has NOT NULL or DEFAULT, so a column an insert leaves out is NULL, and
        // loadFromCursor then reads it as a default value.
        return "CREATE TABLE IF NOT EXISTS `RingSportEntity`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `dataStopType` INTEGER, `dataType` INTEGER, `isUploaded` INTEGER,"
                + " `syncTobodimetrics` INTEGER, `mac` TEXT, `sn` TEXT, `swVer` TEXT, `model` TEXT,"
                + " `timezone` INTEGER, `handOnDuration` INTEGER, `secondsUnder95` INTEGER,"
                + " `secondsUnder90` INTEGER, `secondsUnder85` INTEGER, `secondsUnder80` INTEGER,"
                + " `secondsUnder70` INTEGER, `secondsUnder60` INTEGER, `shareUnder95` REAL,"
                + " `shareUnder90` REAL, `shareUnder85` REAL, `shareUnder80` REAL, `shareUnder70` REAL,"
                + " `shareUnder60` REAL, `institutions` TEXT, `algVer` INTEGER, `avgO2` REAL,"
                + " `avgPr` INTEGER, `deepMinutes` INTEGER, `downIndex` REAL, `downTimes` INTEGER,"
                + " `duration` INTEGER, `endAt` INTEGER, `lightMinutes` INTEGER, `maxDownDuration` INTEGER,"
                + " `maxO2` REAL, `maxPr` INTEGER, `minO2` REAL, `minPr` INTEGER, `offhandMinutes` INTEGER,"
                + " `remMinutes` INTEGER, `startAt` INTEGER, `userId` TEXT, `patientId` TEXT,"
                + " `wakeMinutes` INTEGER, `steps` INTEGER, `calories` REAL, `downIndexW` REAL,"
                + " `downTimes4` INTEGER, `downIndex4` REAL, `maxDownDuration4` INTEGER,"
                + " `downIndexW4` REAL, `objectId` TEXT, `sleepMinutes` INTEGER, `secondsUnder100` INTEGER,"
                + " `secondsUnder75` INTEGER, `secondsUnder65` INTEGER, `shareUnder100` REAL,"
                + " `shareUnder75` REAL, `shareUnder65` REAL, `ODI3Less100Cnt` INTEGER,"
                + " `ODI3Less95Cnt` INTEGER, `ODI3Less90Cnt` INTEGER, `ODI3Less85Cnt` INTEGER,"
                + " `ODI3Less80Cnt` INTEGER, `ODI3Less75Cnt` INTEGER, `ODI3Less70Cnt` INTEGER,"
                + " `ODI3Less65Cnt` INTEGER, `ODI3Less60Cnt` INTEGER, `ODI3Less100Percent` REAL,"
                + " `ODI3Less95Percent` REAL, `ODI3Less90Percent` REAL, `ODI3Less85Percent` REAL,"
                + " `ODI3Less80Percent` REAL, `ODI3Less75Percent` REAL, `ODI3Less70Percent` REAL,"
                + " `ODI3Less65Percent` REAL, `ODI3Less60Percent` REAL, `ODI3Less10sCnt` INTEGER,"
                + " `ODI3Less20sCnt` INTEGER, `ODI3Less30sCnt` INTEGER, `ODI3Less40sCnt` INTEGER,"
                + " `ODI3Less50sCnt` INTEGER, `ODI3Less60sCnt` INTEGER, `ODI3Longer60sCnt` INTEGER,"
                + " `ODI3Less10sPercent` REAL, `ODI3Less20sPercent` REAL, `ODI3Less30sPercent` REAL,"
                + " `ODI3Less40sPercent` REAL, `ODI3Less50sPercent` REAL, `ODI3Less60sPercent` REAL,"
                + " `ODI3Longer60sPercent` REAL, `ODI4Less100Cnt` INTEGER, `ODI4Less95Cnt` INTEGER,"
                + " `ODI4Less90Cnt` INTEGER, `ODI4Less85Cnt` INTEGER, `ODI4Less80Cnt` INTEGER,"
                + " `ODI4Less75Cnt` INTEGER, `ODI4Less70Cnt` INTEGER, `ODI4Less65Cnt` INTEGER,"
                + " `ODI4Less60Cnt` INTEGER, `ODI4Less100Percent` REAL, `ODI4Less95Percent` REAL,"
                + " `ODI4Less90Percent` REAL, `ODI4Less85Percent` REAL, `ODI4Less80Percent` REAL,"
                + " `ODI4Less75Percent` REAL, `ODI4Less70Percent` REAL, `ODI4Less65Percent` REAL,"
                + " `ODI4Less60Percent` REAL, `ODI4Less10sCnt` INTEGER, `ODI4Less20sCnt` INTEGER,"
                + " `ODI4Less30sCnt` INTEGER, `ODI4Less40sCnt` INTEGER, `ODI4Less50sCnt` INTEGER,"
                + " `ODI4Less60sCnt` INTEGER, `ODI4Longer60sCnt` INTEGER, `ODI4Less10sPercent` REAL,"
                + " `ODI4Less20sPercent` REAL, `ODI4Less30sPercent` REAL, `ODI4Less40sPercent` REAL,"
                + " `ODI4Less50sPercent` REAL, `ODI4Less60sPercent` REAL, `ODI4Longer60sPercent` REAL,"
                + " `temp` INTEGER, `dataUrl` TEXT, `SBP` REAL, `DBP` REAL, `configSBP` REAL,"
                + " `configDBP` REAL, `SDNN` REAL, `data` TEXT)";
    }

    /**
     * Names all 131 columns, _id included, so the caller supplies the key. bindToStatement fills
     * the placeholders, with _id at 1 and the rest at 2 to 131, so there must be exactly 131 of
     * them. A row whose _id is already in the table makes this insert fail under the NONE conflict
     * action.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RingSportEntity`(`_id`,`dataStopType`,`dataType`,`isUploaded`,"
                + "`syncTobodimetrics`,`mac`,`sn`,`swVer`,`model`,`timezone`,`handOnDuration`,"
                + "`secondsUnder95`,`secondsUnder90`,`secondsUnder85`,`secondsUnder80`,`secondsUnder70`,"
                + "`secondsUnder60`,`shareUnder95`,`shareUnder90`,`shareUnder85`,`shareUnder80`,"
                + "`shareUnder70`,`shareUnder60`,`institutions`,`algVer`,`avgO2`,`avgPr`,`deepMinutes`,"
                + "`downIndex`,`downTimes`,`duration`,`endAt`,`lightMinutes`,`maxDownDuration`,`maxO2`,"
                + "`maxPr`,`minO2`,`minPr`,`offhandMinutes`,`remMinutes`,`startAt`,`userId`,`patientId`,"
                + "`wakeMinutes`,`steps`,`calories`,`downIndexW`,`downTimes4`,`downIndex4`,"
                + "`maxDownDuration4`,`downIndexW4`,`objectId`,`sleepMinutes`,`secondsUnder100`,"
                + "`secondsUnder75`,`secondsUnder65`,`shareUnder100`,`shareUnder75`,`shareUnder65`,"
                + "`ODI3Less100Cnt`,`ODI3Less95Cnt`,`ODI3Less90Cnt`,`ODI3Less85Cnt`,`ODI3Less80Cnt`,"
                + "`ODI3Less75Cnt`,`ODI3Less70Cnt`,`ODI3Less65Cnt`,`ODI3Less60Cnt`,`ODI3Less100Percent`,"
                + "`ODI3Less95Percent`,`ODI3Less90Percent`,`ODI3Less85Percent`,`ODI3Less80Percent`,"
                + "`ODI3Less75Percent`,`ODI3Less70Percent`,`ODI3Less65Percent`,`ODI3Less60Percent`,"
                + "`ODI3Less10sCnt`,`ODI3Less20sCnt`,`ODI3Less30sCnt`,`ODI3Less40sCnt`,`ODI3Less50sCnt`,"
                + "`ODI3Less60sCnt`,`ODI3Longer60sCnt`,`ODI3Less10sPercent`,`ODI3Less20sPercent`,"
                + "`ODI3Less30sPercent`,`ODI3Less40sPercent`,`ODI3Less50sPercent`,`ODI3Less60sPercent`,"
                + "`ODI3Longer60sPercent`,`ODI4Less100Cnt`,`ODI4Less95Cnt`,`ODI4Less90Cnt`,`ODI4Less85Cnt`,"
                + "`ODI4Less80Cnt`,`ODI4Less75Cnt`,`ODI4Less70Cnt`,`ODI4Less65Cnt`,`ODI4Less60Cnt`,"
                + "`ODI4Less100Percent`,`ODI4Less95Percent`,`ODI4Less90Percent`,`ODI4Less85Percent`,"
                + "`ODI4Less80Percent`,`ODI4Less75Percent`,`ODI4Less70Percent`,`ODI4Less65Percent`,"
                + "`ODI4Less60Percent`,`ODI4Less10sCnt`,`ODI4Less20sCnt`,`ODI4Less30sCnt`,`ODI4Less40sCnt`,"
                + "`ODI4Less50sCnt`,`ODI4Less60sCnt`,`ODI4Longer60sCnt`,`ODI4Less10sPercent`,"
                + "`ODI4Less20sPercent`,`ODI4Less30sPercent`,`ODI4Less40sPercent`,`ODI4Less50sPercent`,"
                + "`ODI4Less60sPercent`,`ODI4Longer60sPercent`,`temp`,`dataUrl`,`SBP`,`DBP`,`configSBP`,"
                + "`configDBP`,`SDNN`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Leaves _id out, so SQLite assigns the next AUTOINCREMENT value. bindToInsertStatement fills
     * the 130 placeholders from start + 1 to start + 130, so with start 0 they are 1 to 130.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RingSportEntity`(`dataStopType`,`dataType`,`isUploaded`,"
                + "`syncTobodimetrics`,`mac`,`sn`,`swVer`,`model`,`timezone`,`handOnDuration`,"
                + "`secondsUnder95`,`secondsUnder90`,`secondsUnder85`,`secondsUnder80`,`secondsUnder70`,"
                + "`secondsUnder60`,`shareUnder95`,`shareUnder90`,`shareUnder85`,`shareUnder80`,"
                + "`shareUnder70`,`shareUnder60`,`institutions`,`algVer`,`avgO2`,`avgPr`,`deepMinutes`,"
                + "`downIndex`,`downTimes`,`duration`,`endAt`,`lightMinutes`,`maxDownDuration`,`maxO2`,"
                + "`maxPr`,`minO2`,`minPr`,`offhandMinutes`,`remMinutes`,`startAt`,`userId`,`patientId`,"
                + "`wakeMinutes`,`steps`,`calories`,`downIndexW`,`downTimes4`,`downIndex4`,"
                + "`maxDownDuration4`,`downIndexW4`,`objectId`,`sleepMinutes`,`secondsUnder100`,"
                + "`secondsUnder75`,`secondsUnder65`,`shareUnder100`,`shareUnder75`,`shareUnder65`,"
                + "`ODI3Less100Cnt`,`ODI3Less95Cnt`,`ODI3Less90Cnt`,`ODI3Less85Cnt`,`ODI3Less80Cnt`,"
                + "`ODI3Less75Cnt`,`ODI3Less70Cnt`,`ODI3Less65Cnt`,`ODI3Less60Cnt`,`ODI3Less100Percent`,"
                + "`ODI3Less95Percent`,`ODI3Less90Percent`,`ODI3Less85Percent`,`ODI3Less80Percent`,"
                + "`ODI3Less75Percent`,`ODI3Less70Percent`,`ODI3Less65Percent`,`ODI3Less60Percent`,"
                + "`ODI3Less10sCnt`,`ODI3Less20sCnt`,`ODI3Less30sCnt`,`ODI3Less40sCnt`,`ODI3Less50sCnt`,"
                + "`ODI3Less60sCnt`,`ODI3Longer60sCnt`,`ODI3Less10sPercent`,`ODI3Less20sPercent`,"
                + "`ODI3Less30sPercent`,`ODI3Less40sPercent`,`ODI3Less50sPercent`,`ODI3Less60sPercent`,"
                + "`ODI3Longer60sPercent`,`ODI4Less100Cnt`,`ODI4Less95Cnt`,`ODI4Less90Cnt`,`ODI4Less85Cnt`,"
                + "`ODI4Less80Cnt`,`ODI4Less75Cnt`,`ODI4Less70Cnt`,`ODI4Less65Cnt`,`ODI4Less60Cnt`,"
                + "`ODI4Less100Percent`,`ODI4Less95Percent`,`ODI4Less90Percent`,`ODI4Less85Percent`,"
                + "`ODI4Less80Percent`,`ODI4Less75Percent`,`ODI4Less70Percent`,`ODI4Less65Percent`,"
                + "`ODI4Less60Percent`,`ODI4Less10sCnt`,`ODI4Less20sCnt`,`ODI4Less30sCnt`,`ODI4Less40sCnt`,"
                + "`ODI4Less50sCnt`,`ODI4Less60sCnt`,`ODI4Longer60sCnt`,`ODI4Less10sPercent`,"
                + "`ODI4Less20sPercent`,`ODI4Less30sPercent`,`ODI4Less40sPercent`,`ODI4Less50sPercent`,"
                + "`ODI4Less60sPercent`,`ODI4Longer60sPercent`,`temp`,`dataUrl`,`SBP`,`DBP`,`configSBP`,"
                + "`configDBP`,`SDNN`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Sets the same 130 columns as the insert statement, in the same order, and matches the row by
     * _id in the last placeholder, which is where bindToUpdateStatement puts it, at 131. Every
     * column is rewritten, so an update writes back whatever the model holds, including zeros and
     * nulls in fields that were never loaded.
     */
    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RingSportEntity` SET `dataStopType`=?,`dataType`=?,`isUploaded`=?,"
                + "`syncTobodimetrics`=?,`mac`=?,`sn`=?,`swVer`=?,`model`=?,`timezone`=?,"
                + "`handOnDuration`=?,`secondsUnder95`=?,`secondsUnder90`=?,`secondsUnder85`=?,"
                + "`secondsUnder80`=?,`secondsUnder70`=?,`secondsUnder60`=?,`shareUnder95`=?,"
                + "`shareUnder90`=?,`shareUnder85`=?,`shareUnder80`=?,`shareUnder70`=?,`shareUnder60`=?,"
                + "`institutions`=?,`algVer`=?,`avgO2`=?,`avgPr`=?,`deepMinutes`=?,`downIndex`=?,"
                + "`downTimes`=?,`duration`=?,`endAt`=?,`lightMinutes`=?,`maxDownDuration`=?,`maxO2`=?,"
                + "`maxPr`=?,`minO2`=?,`minPr`=?,`offhandMinutes`=?,`remMinutes`=?,`startAt`=?,`userId`=?,"
                + "`patientId`=?,`wakeMinutes`=?,`steps`=?,`calories`=?,`downIndexW`=?,`downTimes4`=?,"
                + "`downIndex4`=?,`maxDownDuration4`=?,`downIndexW4`=?,`objectId`=?,`sleepMinutes`=?,"
                + "`secondsUnder100`=?,`secondsUnder75`=?,`secondsUnder65`=?,`shareUnder100`=?,"
                + "`shareUnder75`=?,`shareUnder65`=?,`ODI3Less100Cnt`=?,`ODI3Less95Cnt`=?,"
                + "`ODI3Less90Cnt`=?,`ODI3Less85Cnt`=?,`ODI3Less80Cnt`=?,`ODI3Less75Cnt`=?,"
                + "`ODI3Less70Cnt`=?,`ODI3Less65Cnt`=?,`ODI3Less60Cnt`=?,`ODI3Less100Percent`=?,"
                + "`ODI3Less95Percent`=?,`ODI3Less90Percent`=?,`ODI3Less85Percent`=?,`ODI3Less80Percent`=?,"
                + "`ODI3Less75Percent`=?,`ODI3Less70Percent`=?,`ODI3Less65Percent`=?,`ODI3Less60Percent`=?,"
                + "`ODI3Less10sCnt`=?,`ODI3Less20sCnt`=?,`ODI3Less30sCnt`=?,`ODI3Less40sCnt`=?,"
                + "`ODI3Less50sCnt`=?,`ODI3Less60sCnt`=?,`ODI3Longer60sCnt`=?,`ODI3Less10sPercent`=?,"
                + "`ODI3Less20sPercent`=?,`ODI3Less30sPercent`=?,`ODI3Less40sPercent`=?,"
                + "`ODI3Less50sPercent`=?,`ODI3Less60sPercent`=?,`ODI3Longer60sPercent`=?,"
                + "`ODI4Less100Cnt`=?,`ODI4Less95Cnt`=?,`ODI4Less90Cnt`=?,`ODI4Less85Cnt`=?,"
                + "`ODI4Less80Cnt`=?,`ODI4Less75Cnt`=?,`ODI4Less70Cnt`=?,`ODI4Less65Cnt`=?,"
                + "`ODI4Less60Cnt`=?,`ODI4Less100Percent`=?,`ODI4Less95Percent`=?,`ODI4Less90Percent`=?,"
                + "`ODI4Less85Percent`=?,`ODI4Less80Percent`=?,`ODI4Less75Percent`=?,`ODI4Less70Percent`=?,"
                + "`ODI4Less65Percent`=?,`ODI4Less60Percent`=?,`ODI4Less10sCnt`=?,`ODI4Less20sCnt`=?,"
                + "`ODI4Less30sCnt`=?,`ODI4Less40sCnt`=?,`ODI4Less50sCnt`=?,`ODI4Less60sCnt`=?,"
                + "`ODI4Longer60sCnt`=?,`ODI4Less10sPercent`=?,`ODI4Less20sPercent`=?,"
                + "`ODI4Less30sPercent`=?,`ODI4Less40sPercent`=?,`ODI4Less50sPercent`=?,"
                + "`ODI4Less60sPercent`=?,`ODI4Longer60sPercent`=?,`temp`=?,`dataUrl`=?,`SBP`=?,`DBP`=?,"
                + "`configSBP`=?,`configDBP`=?,`SDNN`=?,`data`=? WHERE `_id`=?";
    }

    /**
     * Deletes by _id only. AUTOINCREMENT ids start at 1, so a model with _id 0 matches no row and
     * the delete removes nothing.
     */
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RingSportEntity` WHERE `_id`=?";
    }

    /**
     * Binds every column but _id at start + 1 onwards, in the order of getInsertStatementQuery.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RingSportEntity model, int start) {
        // start shifts every position: bindToStatement passes 1, so dataStopType lands at 2 after
        // _id at 1 and data at 131; bindToUpdateStatement passes 0, so they land at 1 and 130 and
        // the WHERE _id takes 131. The offsets 1 to 130 follow the insert column list.
        statement.bindLong(start + 1, model.dataStopType);
        statement.bindLong(start + 2, model.dataType);
        // Booleans are written as 1L or 0L to fit the INTEGER column and to read back through
        // getBooleanOrDefault.
        statement.bindLong(start + 3, model.isUploaded ? 1L : 0L);
        statement.bindLong(start + 4, model.syncTobodimetrics ? 1L : 0L);
        // bindStringOrNull binds SQL NULL for a null field, so a null string is stored rather than
        // rejected.
        statement.bindStringOrNull(start + 5, model.mac);
        statement.bindStringOrNull(start + 6, model.sn);
        statement.bindStringOrNull(start + 7, model.swVer);
        statement.bindStringOrNull(start + 8, model.model);
        // int fields are widened to long for bindLong, and the stored value is still the same int,
        // so getIntOrDefault reads it back exactly.
        statement.bindLong(start + 9, model.timezone);
        statement.bindLong(start + 10, model.handOnDuration);
        statement.bindLong(start + 11, model.secondsUnder95);
        statement.bindLong(start + 12, model.secondsUnder90);
        statement.bindLong(start + 13, model.secondsUnder85);
        statement.bindLong(start + 14, model.secondsUnder80);
        statement.bindLong(start + 15, model.secondsUnder70);
        statement.bindLong(start + 16, model.secondsUnder60);
        // The share values bind at fixed offsets 17 to 22 in the order 95, 90, 85, 80, 70, 60, the
        // same order as the column list.
        statement.bindDouble(start + 17, model.shareUnder95);
        statement.bindDouble(start + 18, model.shareUnder90);
        statement.bindDouble(start + 19, model.shareUnder85);
        statement.bindDouble(start + 20, model.shareUnder80);
        statement.bindDouble(start + 21, model.shareUnder70);
        statement.bindDouble(start + 22, model.shareUnder60);
        statement.bindStringOrNull(start + 23, model.institutions);
        statement.bindLong(start + 24, model.algVer);
        // avgO2, maxO2 and minO2 are floats bound with bindDouble, while avgPr, maxPr and minPr
        // are ints bound with bindLong. The bind call at each position must match that field's
        // type.
        statement.bindDouble(start + 25, model.avgO2);
        statement.bindLong(start + 26, model.avgPr);
        statement.bindLong(start + 27, model.deepMinutes);
        statement.bindDouble(start + 28, model.downIndex);
        statement.bindLong(start + 29, model.downTimes);
        statement.bindLong(start + 30, model.duration);
        // endAt binds as a full long at start + 31, and startAt at start + 40, with no narrowing
        // on either side.
        statement.bindLong(start + 31, model.endAt);
        statement.bindLong(start + 32, model.lightMinutes);
        statement.bindLong(start + 33, model.maxDownDuration);
        statement.bindDouble(start + 34, model.maxO2);
        statement.bindLong(start + 35, model.maxPr);
        statement.bindDouble(start + 36, model.minO2);
        statement.bindLong(start + 37, model.minPr);
        statement.bindLong(start + 38, model.offhandMinutes);
        statement.bindLong(start + 39, model.remMinutes);
        statement.bindLong(start + 40, model.startAt);
        statement.bindStringOrNull(start + 41, model.userId);
        statement.bindStringOrNull(start + 42, model.patientId);
        statement.bindLong(start + 43, model.wakeMinutes);
        statement.bindLong(start + 44, model.steps);
        statement.bindDouble(start + 45, model.calories);
        statement.bindDouble(start + 46, model.downIndexW);
        statement.bindLong(start + 47, model.downTimes4);
        statement.bindDouble(start + 48, model.downIndex4);
        statement.bindLong(start + 49, model.maxDownDuration4);
        statement.bindDouble(start + 50, model.downIndexW4);
        statement.bindStringOrNull(start + 51, model.objectId);
        statement.bindLong(start + 52, model.sleepMinutes);
        // The late threshold columns sit at start + 53 to start + 58: secondsUnder100, 75 and 65,
        // then shareUnder100, 75 and 65.
        statement.bindLong(start + 53, model.secondsUnder100);
        statement.bindLong(start + 54, model.secondsUnder75);
        statement.bindLong(start + 55, model.secondsUnder65);
        statement.bindDouble(start + 56, model.shareUnder100);
        statement.bindDouble(start + 57, model.shareUnder75);
        statement.bindDouble(start + 58, model.shareUnder65);
        // ODI3 counts take start + 59 to start + 67, percents start + 68 to start + 76, duration
        // counts start + 77 to start + 83, and their percents start + 84 to start + 90.
        statement.bindLong(start + 59, model.ODI3Less100Cnt);
        statement.bindLong(start + 60, model.ODI3Less95Cnt);
        statement.bindLong(start + 61, model.ODI3Less90Cnt);
        statement.bindLong(start + 62, model.ODI3Less85Cnt);
        statement.bindLong(start + 63, model.ODI3Less80Cnt);
        statement.bindLong(start + 64, model.ODI3Less75Cnt);
        statement.bindLong(start + 65, model.ODI3Less70Cnt);
        statement.bindLong(start + 66, model.ODI3Less65Cnt);
        statement.bindLong(start + 67, model.ODI3Less60Cnt);
        statement.bindDouble(start + 68, model.ODI3Less100Percent);
        statement.bindDouble(start + 69, model.ODI3Less95Percent);
        statement.bindDouble(start + 70, model.ODI3Less90Percent);
        statement.bindDouble(start + 71, model.ODI3Less85Percent);
        statement.bindDouble(start + 72, model.ODI3Less80Percent);
        statement.bindDouble(start + 73, model.ODI3Less75Percent);
        statement.bindDouble(start + 74, model.ODI3Less70Percent);
        statement.bindDouble(start + 75, model.ODI3Less65Percent);
        statement.bindDouble(start + 76, model.ODI3Less60Percent);
        statement.bindLong(start + 77, model.ODI3Less10sCnt);
        statement.bindLong(start + 78, model.ODI3Less20sCnt);
        statement.bindLong(start + 79, model.ODI3Less30sCnt);
        statement.bindLong(start + 80, model.ODI3Less40sCnt);
        statement.bindLong(start + 81, model.ODI3Less50sCnt);
        statement.bindLong(start + 82, model.ODI3Less60sCnt);
        statement.bindLong(start + 83, model.ODI3Longer60sCnt);
        statement.bindDouble(start + 84, model.ODI3Less10sPercent);
        statement.bindDouble(start + 85, model.ODI3Less20sPercent);
        statement.bindDouble(start + 86, model.ODI3Less30sPercent);
        statement.bindDouble(start + 87, model.ODI3Less40sPercent);
        statement.bindDouble(start + 88, model.ODI3Less50sPercent);
        statement.bindDouble(start + 89, model.ODI3Less60sPercent);
        statement.bindDouble(start + 90, model.ODI3Longer60sPercent);
        // ODI4 repeats that pattern 32 places later: counts at start + 91 to start + 99, percents
        // up to start + 108, duration counts up to start + 115, and their percents up to start +
        // 122.
        statement.bindLong(start + 91, model.ODI4Less100Cnt);
        statement.bindLong(start + 92, model.ODI4Less95Cnt);
        statement.bindLong(start + 93, model.ODI4Less90Cnt);
        statement.bindLong(start + 94, model.ODI4Less85Cnt);
        statement.bindLong(start + 95, model.ODI4Less80Cnt);
        statement.bindLong(start + 96, model.ODI4Less75Cnt);
        statement.bindLong(start + 97, model.ODI4Less70Cnt);
        statement.bindLong(start + 98, model.ODI4Less65Cnt);
        statement.bindLong(start + 99, model.ODI4Less60Cnt);
        statement.bindDouble(start + 100, model.ODI4Less100Percent);
        statement.bindDouble(start + 101, model.ODI4Less95Percent);
        statement.bindDouble(start + 102, model.ODI4Less90Percent);
        statement.bindDouble(start + 103, model.ODI4Less85Percent);
        statement.bindDouble(start + 104, model.ODI4Less80Percent);
        statement.bindDouble(start + 105, model.ODI4Less75Percent);
        statement.bindDouble(start + 106, model.ODI4Less70Percent);
        statement.bindDouble(start + 107, model.ODI4Less65Percent);
        statement.bindDouble(start + 108, model.ODI4Less60Percent);
        statement.bindLong(start + 109, model.ODI4Less10sCnt);
        statement.bindLong(start + 110, model.ODI4Less20sCnt);
        statement.bindLong(start + 111, model.ODI4Less30sCnt);
        statement.bindLong(start + 112, model.ODI4Less40sCnt);
        statement.bindLong(start + 113, model.ODI4Less50sCnt);
        statement.bindLong(start + 114, model.ODI4Less60sCnt);
        statement.bindLong(start + 115, model.ODI4Longer60sCnt);
        statement.bindDouble(start + 116, model.ODI4Less10sPercent);
        statement.bindDouble(start + 117, model.ODI4Less20sPercent);
        statement.bindDouble(start + 118, model.ODI4Less30sPercent);
        statement.bindDouble(start + 119, model.ODI4Less40sPercent);
        statement.bindDouble(start + 120, model.ODI4Less50sPercent);
        statement.bindDouble(start + 121, model.ODI4Less60sPercent);
        statement.bindDouble(start + 122, model.ODI4Longer60sPercent);
        // temp binds as an int at start + 123 and dataUrl as nullable text at start + 124, then
        // SBP, DBP, configSBP, configDBP and SDNN fill start + 125 to start + 129 as doubles.
        statement.bindLong(start + 123, model.temp);
        statement.bindStringOrNull(start + 124, model.dataUrl);
        statement.bindDouble(start + 125, model.SBP);
        statement.bindDouble(start + 126, model.DBP);
        statement.bindDouble(start + 127, model.configSBP);
        statement.bindDouble(start + 128, model.configDBP);
        statement.bindDouble(start + 129, model.SDNN);
        // The last column: a null byte array binds SQL NULL without calling the converter;
        // otherwise getDBValue turns the bytes into the String that the TEXT column stores.
        // bindToInsertValues uses the same conversion, so both write paths store the same text for
        // the same bytes.
        statement.bindStringOrNull(start + 130, model.data != null ? byteArrayConverter().getDBValue(model.data) : null);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RingSportEntity model) {
        // _id is bound from the model as it is. SQLite assigns a key only for NULL, so a model
        // holding _id 0 inserts a row with key 0 rather than letting SQLite choose.
        statement.bindLong(1, model._id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RingSportEntity model) {
        // The SET list is the insert column list; the WHERE _id comes after it.
        bindToInsertStatement(statement, model, 0);
        // 131 is one past the 130 SET placeholders that bindToInsertStatement filled with start 0;
        // if a column joins the SET list, this index has to move with it.
        statement.bindLong(131, model._id);
    }

    /**
     * Only the key is bound, filling the single placeholder of getDeleteStatementQuery.
     */
    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RingSportEntity model) {
        statement.bindLong(1, model._id);
    }

    /**
     * Builds the ContentValues form of a full row: the backticked _id key, then every other column
     * from bindToInsertValues, just as bindToStatement wraps bindToInsertStatement.
     */
    @Override
    public final void bindToContentValues(ContentValues values, RingSportEntity model) {
        values.put("`_id`", model._id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RingSportEntity model) {
        // Unlike the statement binders, these entries are matched by key, not by position, so
        // their order does not matter, but each key must be the backticked column name.
        values.put("`dataStopType`", model.dataStopType);
        values.put("`dataType`", model.dataType);
        // Booleans go in as the ints 1 and 0, the same encoding the statement path uses, so rows
        // written by either path read back alike.
        values.put("`isUploaded`", model.isUploaded ? 1 : 0);
        values.put("`syncTobodimetrics`", model.syncTobodimetrics ? 1 : 0);
        values.put("`mac`", model.mac);
        values.put("`sn`", model.sn);
        values.put("`swVer`", model.swVer);
        values.put("`model`", model.model);
        values.put("`timezone`", model.timezone);
        values.put("`handOnDuration`", model.handOnDuration);
        values.put("`secondsUnder95`", model.secondsUnder95);
        values.put("`secondsUnder90`", model.secondsUnder90);
        values.put("`secondsUnder85`", model.secondsUnder85);
        values.put("`secondsUnder80`", model.secondsUnder80);
        values.put("`secondsUnder70`", model.secondsUnder70);
        values.put("`secondsUnder60`", model.secondsUnder60);
        // Float fields are put as Float values and land in the REAL columns, as the statement
        // path's bindDouble would store them.
        values.put("`shareUnder95`", model.shareUnder95);
        values.put("`shareUnder90`", model.shareUnder90);
        values.put("`shareUnder85`", model.shareUnder85);
        values.put("`shareUnder80`", model.shareUnder80);
        values.put("`shareUnder70`", model.shareUnder70);
        values.put("`shareUnder60`", model.shareUnder60);
        values.put("`institutions`", model.institutions);
        values.put("`algVer`", model.algVer);
        values.put("`avgO2`", model.avgO2);
        values.put("`avgPr`", model.avgPr);
        values.put("`deepMinutes`", model.deepMinutes);
        values.put("`downIndex`", model.downIndex);
        values.put("`downTimes`", model.downTimes);
        values.put("`duration`", model.duration);
        values.put("`endAt`", model.endAt);
        values.put("`lightMinutes`", model.lightMinutes);
        values.put("`maxDownDuration`", model.maxDownDuration);
        values.put("`maxO2`", model.maxO2);
        values.put("`maxPr`", model.maxPr);
        values.put("`minO2`", model.minO2);
        values.put("`minPr`", model.minPr);
        values.put("`offhandMinutes`", model.offhandMinutes);
        values.put("`remMinutes`", model.remMinutes);
        values.put("`startAt`", model.startAt);
        // Strings are put as they are, so a null userId or patientId becomes SQL NULL in the row.
        values.put("`userId`", model.userId);
        values.put("`patientId`", model.patientId);
        values.put("`wakeMinutes`", model.wakeMinutes);
        values.put("`steps`", model.steps);
        values.put("`calories`", model.calories);
        values.put("`downIndexW`", model.downIndexW);
        values.put("`downTimes4`", model.downTimes4);
        values.put("`downIndex4`", model.downIndex4);
        values.put("`maxDownDuration4`", model.maxDownDuration4);
        values.put("`downIndexW4`", model.downIndexW4);
        values.put("`objectId`", model.objectId);
        values.put("`sleepMinutes`", model.sleepMinutes);
        values.put("`secondsUnder100`", model.secondsUnder100);
        values.put("`secondsUnder75`", model.secondsUnder75);
        values.put("`secondsUnder65`", model.secondsUnder65);
        values.put("`shareUnder100`", model.shareUnder100);
        values.put("`shareUnder75`", model.shareUnder75);
        values.put("`shareUnder65`", model.shareUnder65);
        values.put("`ODI3Less100Cnt`", model.ODI3Less100Cnt);
        values.put("`ODI3Less95Cnt`", model.ODI3Less95Cnt);
        values.put("`ODI3Less90Cnt`", model.ODI3Less90Cnt);
        values.put("`ODI3Less85Cnt`", model.ODI3Less85Cnt);
        values.put("`ODI3Less80Cnt`", model.ODI3Less80Cnt);
        values.put("`ODI3Less75Cnt`", model.ODI3Less75Cnt);
        values.put("`ODI3Less70Cnt`", model.ODI3Less70Cnt);
        values.put("`ODI3Less65Cnt`", model.ODI3Less65Cnt);
        values.put("`ODI3Less60Cnt`", model.ODI3Less60Cnt);
        values.put("`ODI3Less100Percent`", model.ODI3Less100Percent);
        values.put("`ODI3Less95Percent`", model.ODI3Less95Percent);
        values.put("`ODI3Less90Percent`", model.ODI3Less90Percent);
        values.put("`ODI3Less85Percent`", model.ODI3Less85Percent);
        values.put("`ODI3Less80Percent`", model.ODI3Less80Percent);
        values.put("`ODI3Less75Percent`", model.ODI3Less75Percent);
        values.put("`ODI3Less70Percent`", model.ODI3Less70Percent);
        values.put("`ODI3Less65Percent`", model.ODI3Less65Percent);
        values.put("`ODI3Less60Percent`", model.ODI3Less60Percent);
        values.put("`ODI3Less10sCnt`", model.ODI3Less10sCnt);
        values.put("`ODI3Less20sCnt`", model.ODI3Less20sCnt);
        values.put("`ODI3Less30sCnt`", model.ODI3Less30sCnt);
        values.put("`ODI3Less40sCnt`", model.ODI3Less40sCnt);
        values.put("`ODI3Less50sCnt`", model.ODI3Less50sCnt);
        values.put("`ODI3Less60sCnt`", model.ODI3Less60sCnt);
        values.put("`ODI3Longer60sCnt`", model.ODI3Longer60sCnt);
        values.put("`ODI3Less10sPercent`", model.ODI3Less10sPercent);
        values.put("`ODI3Less20sPercent`", model.ODI3Less20sPercent);
        values.put("`ODI3Less30sPercent`", model.ODI3Less30sPercent);
        values.put("`ODI3Less40sPercent`", model.ODI3Less40sPercent);
        values.put("`ODI3Less50sPercent`", model.ODI3Less50sPercent);
        values.put("`ODI3Less60sPercent`", model.ODI3Less60sPercent);
        values.put("`ODI3Longer60sPercent`", model.ODI3Longer60sPercent);
        values.put("`ODI4Less100Cnt`", model.ODI4Less100Cnt);
        values.put("`ODI4Less95Cnt`", model.ODI4Less95Cnt);
        values.put("`ODI4Less90Cnt`", model.ODI4Less90Cnt);
        values.put("`ODI4Less85Cnt`", model.ODI4Less85Cnt);
        values.put("`ODI4Less80Cnt`", model.ODI4Less80Cnt);
        values.put("`ODI4Less75Cnt`", model.ODI4Less75Cnt);
        values.put("`ODI4Less70Cnt`", model.ODI4Less70Cnt);
        values.put("`ODI4Less65Cnt`", model.ODI4Less65Cnt);
        values.put("`ODI4Less60Cnt`", model.ODI4Less60Cnt);
        values.put("`ODI4Less100Percent`", model.ODI4Less100Percent);
        values.put("`ODI4Less95Percent`", model.ODI4Less95Percent);
        values.put("`ODI4Less90Percent`", model.ODI4Less90Percent);
        values.put("`ODI4Less85Percent`", model.ODI4Less85Percent);
        values.put("`ODI4Less80Percent`", model.ODI4Less80Percent);
        values.put("`ODI4Less75Percent`", model.ODI4Less75Percent);
        values.put("`ODI4Less70Percent`", model.ODI4Less70Percent);
        values.put("`ODI4Less65Percent`", model.ODI4Less65Percent);
        values.put("`ODI4Less60Percent`", model.ODI4Less60Percent);
        values.put("`ODI4Less10sCnt`", model.ODI4Less10sCnt);
        values.put("`ODI4Less20sCnt`", model.ODI4Less20sCnt);
        values.put("`ODI4Less30sCnt`", model.ODI4Less30sCnt);
        values.put("`ODI4Less40sCnt`", model.ODI4Less40sCnt);
        values.put("`ODI4Less50sCnt`", model.ODI4Less50sCnt);
        values.put("`ODI4Less60sCnt`", model.ODI4Less60sCnt);
        values.put("`ODI4Longer60sCnt`", model.ODI4Longer60sCnt);
        values.put("`ODI4Less10sPercent`", model.ODI4Less10sPercent);
        values.put("`ODI4Less20sPercent`", model.ODI4Less20sPercent);
        values.put("`ODI4Less30sPercent`", model.ODI4Less30sPercent);
        values.put("`ODI4Less40sPercent`", model.ODI4Less40sPercent);
        values.put("`ODI4Less50sPercent`", model.ODI4Less50sPercent);
        values.put("`ODI4Less60sPercent`", model.ODI4Less60sPercent);
        values.put("`ODI4Longer60sPercent`", model.ODI4Longer60sPercent);
        values.put("`temp`", model.temp);
        values.put("`dataUrl`", model.dataUrl);
        values.put("`SBP`", model.SBP);
        values.put("`DBP`", model.DBP);
        values.put("`configSBP`", model.configSBP);
        values.put("`configDBP`", model.configDBP);
        values.put("`SDNN`", model.SDNN);
        // The same null guard and conversion as the insert binder, so a row written through
        // ContentValues holds the same text for data.
        values.put("`data`", model.data != null ? byteArrayConverter().getDBValue(model.data) : null);
    }

    /**
     * Receives the row id SQLite assigned to an insert that left _id out. intValue keeps only the
     * low 32 bits, so an id above 2147483647 would wrap; smaller ids copy across unchanged, so 42
     * becomes _id 42 on the model.
     */
    @Override
    public final void updateAutoIncrement(RingSportEntity model, Number id) {
        model._id = id.intValue();
    }

    /**
     * Returns _id boxed as a Number. It comes from the model field, not the database, so it
     * reflects a row only once updateAutoIncrement or loadFromCursor has set it.
     */
    @Override
    public final Number getAutoIncrementingId(RingSportEntity model) {
        return model._id;
    }

    /**
     * The bare name without backticks, unlike getTableName and the SQL strings; it must still
     * match the Property name _id and the key column in getCreationQuery.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    /**
     * Checks the database rather than trusting the field. For _id 7 it counts rows matching the
     * _id = 7 clause from getPrimaryConditionClause and returns true when the count is non-zero,
     * so a model whose row has been deleted reports false.
     */
    @Override
    public final boolean exists(RingSportEntity model, DatabaseWrapper wrapper) {
        // An id of 0 or less was never inserted, so no query is run.
        return model._id > 0 && SQLite.selectCountOf()
                .from(RingSportEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * Reads by column name, so a query that selects only some columns leaves the others at 0,
     * false or null. A NULL column (e.g. from a migration) reads the same way.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, RingSportEntity model) {
        // Assigns every one of the 131 columns into the model passed in, so no stored field keeps
        // its earlier value; fields that have no column are left untouched.
        model._id = cursor.getIntOrDefault("_id");
        model.dataStopType = cursor.getIntOrDefault("dataStopType");
        model.dataType = cursor.getIntOrDefault("dataType");
        // 1 reads as true and 0 as false, undoing the 1L/0L encoding of the binders.
        model.isUploaded = cursor.getBooleanOrDefault("isUploaded");
        model.syncTobodimetrics = cursor.getBooleanOrDefault("syncTobodimetrics");
        model.mac = cursor.getStringOrDefault("mac");
        model.sn = cursor.getStringOrDefault("sn");
        model.swVer = cursor.getStringOrDefault("swVer");
        model.model = cursor.getStringOrDefault("model");
        model.timezone = cursor.getIntOrDefault("timezone");
        model.handOnDuration = cursor.getIntOrDefault("handOnDuration");
        model.secondsUnder95 = cursor.getIntOrDefault("secondsUnder95");
        model.secondsUnder90 = cursor.getIntOrDefault("secondsUnder90");
        model.secondsUnder85 = cursor.getIntOrDefault("secondsUnder85");
        model.secondsUnder80 = cursor.getIntOrDefault("secondsUnder80");
        model.secondsUnder70 = cursor.getIntOrDefault("secondsUnder70");
        model.secondsUnder60 = cursor.getIntOrDefault("secondsUnder60");
        // REAL values come back through getFloatOrDefault as floats, matching the float fields
        // that bindDouble widened on the way in.
        model.shareUnder95 = cursor.getFloatOrDefault("shareUnder95");
        model.shareUnder90 = cursor.getFloatOrDefault("shareUnder90");
        model.shareUnder85 = cursor.getFloatOrDefault("shareUnder85");
        model.shareUnder80 = cursor.getFloatOrDefault("shareUnder80");
        model.shareUnder70 = cursor.getFloatOrDefault("shareUnder70");
        model.shareUnder60 = cursor.getFloatOrDefault("shareUnder60");
        model.institutions = cursor.getStringOrDefault("institutions");
        model.algVer = cursor.getIntOrDefault("algVer");
        // The O2 values read as floats and the Pr values as ints, mirroring the bind calls for the
        // same columns.
        model.avgO2 = cursor.getFloatOrDefault("avgO2");
        model.avgPr = cursor.getIntOrDefault("avgPr");
        model.deepMinutes = cursor.getIntOrDefault("deepMinutes");
        model.downIndex = cursor.getFloatOrDefault("downIndex");
        model.downTimes = cursor.getIntOrDefault("downTimes");
        model.duration = cursor.getIntOrDefault("duration");
        // endAt, and startAt below, come back through getLongOrDefault with the full 64-bit value
        // that bindLong stored.
        model.endAt = cursor.getLongOrDefault("endAt");
        model.lightMinutes = cursor.getIntOrDefault("lightMinutes");
        model.maxDownDuration = cursor.getIntOrDefault("maxDownDuration");
        model.maxO2 = cursor.getFloatOrDefault("maxO2");
        model.maxPr = cursor.getIntOrDefault("maxPr");
        model.minO2 = cursor.getFloatOrDefault("minO2");
        model.minPr = cursor.getIntOrDefault("minPr");
        model.offhandMinutes = cursor.getIntOrDefault("offhandMinutes");
        model.remMinutes = cursor.getIntOrDefault("remMinutes");
        model.startAt = cursor.getLongOrDefault("startAt");
        model.userId = cursor.getStringOrDefault("userId");
        model.patientId = cursor.getStringOrDefault("patientId");
        model.wakeMinutes = cursor.getIntOrDefault("wakeMinutes");
        model.steps = cursor.getIntOrDefault("steps");
        model.calories = cursor.getFloatOrDefault("calories");
        model.downIndexW = cursor.getFloatOrDefault("downIndexW");
        model.downTimes4 = cursor.getIntOrDefault("downTimes4");
        model.downIndex4 = cursor.getFloatOrDefault("downIndex4");
        model.maxDownDuration4 = cursor.getIntOrDefault("maxDownDuration4");
        model.downIndexW4 = cursor.getFloatOrDefault("downIndexW4");
        model.objectId = cursor.getStringOrDefault("objectId");
        model.sleepMinutes = cursor.getIntOrDefault("sleepMinutes");
        // Lookups are by name, so this method does not depend on the column order the bind methods
        // keep. Moving these lines changes nothing, but renaming a key breaks the read.
        model.secondsUnder100 = cursor.getIntOrDefault("secondsUnder100");
        model.secondsUnder75 = cursor.getIntOrDefault("secondsUnder75");
        model.secondsUnder65 = cursor.getIntOrDefault("secondsUnder65");
        model.shareUnder100 = cursor.getFloatOrDefault("shareUnder100");
        model.shareUnder75 = cursor.getFloatOrDefault("shareUnder75");
        model.shareUnder65 = cursor.getFloatOrDefault("shareUnder65");
        model.ODI3Less100Cnt = cursor.getIntOrDefault("ODI3Less100Cnt");
        model.ODI3Less95Cnt = cursor.getIntOrDefault("ODI3Less95Cnt");
        model.ODI3Less90Cnt = cursor.getIntOrDefault("ODI3Less90Cnt");
        model.ODI3Less85Cnt = cursor.getIntOrDefault("ODI3Less85Cnt");
        model.ODI3Less80Cnt = cursor.getIntOrDefault("ODI3Less80Cnt");
        model.ODI3Less75Cnt = cursor.getIntOrDefault("ODI3Less75Cnt");
        model.ODI3Less70Cnt = cursor.getIntOrDefault("ODI3Less70Cnt");
        model.ODI3Less65Cnt = cursor.getIntOrDefault("ODI3Less65Cnt");
        model.ODI3Less60Cnt = cursor.getIntOrDefault("ODI3Less60Cnt");
        model.ODI3Less100Percent = cursor.getFloatOrDefault("ODI3Less100Percent");
        model.ODI3Less95Percent = cursor.getFloatOrDefault("ODI3Less95Percent");
        model.ODI3Less90Percent = cursor.getFloatOrDefault("ODI3Less90Percent");
        model.ODI3Less85Percent = cursor.getFloatOrDefault("ODI3Less85Percent");
        model.ODI3Less80Percent = cursor.getFloatOrDefault("ODI3Less80Percent");
        model.ODI3Less75Percent = cursor.getFloatOrDefault("ODI3Less75Percent");
        model.ODI3Less70Percent = cursor.getFloatOrDefault("ODI3Less70Percent");
        model.ODI3Less65Percent = cursor.getFloatOrDefault("ODI3Less65Percent");
        model.ODI3Less60Percent = cursor.getFloatOrDefault("ODI3Less60Percent");
        model.ODI3Less10sCnt = cursor.getIntOrDefault("ODI3Less10sCnt");
        model.ODI3Less20sCnt = cursor.getIntOrDefault("ODI3Less20sCnt");
        model.ODI3Less30sCnt = cursor.getIntOrDefault("ODI3Less30sCnt");
        model.ODI3Less40sCnt = cursor.getIntOrDefault("ODI3Less40sCnt");
        model.ODI3Less50sCnt = cursor.getIntOrDefault("ODI3Less50sCnt");
        model.ODI3Less60sCnt = cursor.getIntOrDefault("ODI3Less60sCnt");
        model.ODI3Longer60sCnt = cursor.getIntOrDefault("ODI3Longer60sCnt");
        model.ODI3Less10sPercent = cursor.getFloatOrDefault("ODI3Less10sPercent");
        model.ODI3Less20sPercent = cursor.getFloatOrDefault("ODI3Less20sPercent");
        model.ODI3Less30sPercent = cursor.getFloatOrDefault("ODI3Less30sPercent");
        model.ODI3Less40sPercent = cursor.getFloatOrDefault("ODI3Less40sPercent");
        model.ODI3Less50sPercent = cursor.getFloatOrDefault("ODI3Less50sPercent");
        model.ODI3Less60sPercent = cursor.getFloatOrDefault("ODI3Less60sPercent");
        model.ODI3Longer60sPercent = cursor.getFloatOrDefault("ODI3Longer60sPercent");
        model.ODI4Less100Cnt = cursor.getIntOrDefault("ODI4Less100Cnt");
        model.ODI4Less95Cnt = cursor.getIntOrDefault("ODI4Less95Cnt");
        model.ODI4Less90Cnt = cursor.getIntOrDefault("ODI4Less90Cnt");
        model.ODI4Less85Cnt = cursor.getIntOrDefault("ODI4Less85Cnt");
        model.ODI4Less80Cnt = cursor.getIntOrDefault("ODI4Less80Cnt");
        model.ODI4Less75Cnt = cursor.getIntOrDefault("ODI4Less75Cnt");
        model.ODI4Less70Cnt = cursor.getIntOrDefault("ODI4Less70Cnt");
        model.ODI4Less65Cnt = cursor.getIntOrDefault("ODI4Less65Cnt");
        model.ODI4Less60Cnt = cursor.getIntOrDefault("ODI4Less60Cnt");
        model.ODI4Less100Percent = cursor.getFloatOrDefault("ODI4Less100Percent");
        model.ODI4Less95Percent = cursor.getFloatOrDefault("ODI4Less95Percent");
        model.ODI4Less90Percent = cursor.getFloatOrDefault("ODI4Less90Percent");
        model.ODI4Less85Percent = cursor.getFloatOrDefault("ODI4Less85Percent");
        model.ODI4Less80Percent = cursor.getFloatOrDefault("ODI4Less80Percent");
        model.ODI4Less75Percent = cursor.getFloatOrDefault("ODI4Less75Percent");
        model.ODI4Less70Percent = cursor.getFloatOrDefault("ODI4Less70Percent");
        model.ODI4Less65Percent = cursor.getFloatOrDefault("ODI4Less65Percent");
        model.ODI4Less60Percent = cursor.getFloatOrDefault("ODI4Less60Percent");
        model.ODI4Less10sCnt = cursor.getIntOrDefault("ODI4Less10sCnt");
        model.ODI4Less20sCnt = cursor.getIntOrDefault("ODI4Less20sCnt");
        model.ODI4Less30sCnt = cursor.getIntOrDefault("ODI4Less30sCnt");
        model.ODI4Less40sCnt = cursor.getIntOrDefault("ODI4Less40sCnt");
        model.ODI4Less50sCnt = cursor.getIntOrDefault("ODI4Less50sCnt");
        model.ODI4Less60sCnt = cursor.getIntOrDefault("ODI4Less60sCnt");
        model.ODI4Longer60sCnt = cursor.getIntOrDefault("ODI4Longer60sCnt");
        model.ODI4Less10sPercent = cursor.getFloatOrDefault("ODI4Less10sPercent");
        model.ODI4Less20sPercent = cursor.getFloatOrDefault("ODI4Less20sPercent");
        model.ODI4Less30sPercent = cursor.getFloatOrDefault("ODI4Less30sPercent");
        model.ODI4Less40sPercent = cursor.getFloatOrDefault("ODI4Less40sPercent");
        model.ODI4Less50sPercent = cursor.getFloatOrDefault("ODI4Less50sPercent");
        model.ODI4Less60sPercent = cursor.getFloatOrDefault("ODI4Less60sPercent");
        model.ODI4Longer60sPercent = cursor.getFloatOrDefault("ODI4Longer60sPercent");
        // temp reads back as an int and dataUrl as a string, with SBP through SDNN as floats, the
        // reverse of start + 123 to start + 129 in the binder.
        model.temp = cursor.getIntOrDefault("temp");
        model.dataUrl = cursor.getStringOrDefault("dataUrl");
        model.SBP = cursor.getFloatOrDefault("SBP");
        model.DBP = cursor.getFloatOrDefault("DBP");
        model.configSBP = cursor.getFloatOrDefault("configSBP");
        model.configDBP = cursor.getFloatOrDefault("configDBP");
        model.SDNN = cursor.getFloatOrDefault("SDNN");
        // The text is passed to getModelValue to rebuild the bytes. The write side skips the
        // converter for a null array, but this side always calls it, so what a NULL column turns
        // into is up to getModelValue.
        model.data = byteArrayConverter().getModelValue(cursor.getStringOrDefault("data"));
    }

    /** The raw record is stored as text through the ByteArrayTypeConverter registered with FlowManager. */
    private static ByteArrayTypeConverter byteArrayConverter() {
        // Looks up the converter registered for byte[] on every call and casts it. It works
        // because FlowManager.init in GlobalContext lists ByteArrayTypeConverter; a converter of
        // another class registered for byte[] would make the cast throw ClassCastException at the
        // first read or write of data.
        return (ByteArrayTypeConverter) FlowManager.getTypeConverterForClass(byte[].class);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RingSportEntity model) {
        // Builds the condition that matches a model to its row: a single _id term, so _id 7 gives
        // `_id`=7, and two models with the same _id refer to the same row whatever their other
        // fields hold.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model._id));
        return clause;
    }

    @Override
    public final RingSportEntity newInstance() {
        // An empty entity for loadFromCursor to fill; until then its fields hold whatever the
        // RingSportEntity constructor sets.
        return new RingSportEntity();
    }
}
