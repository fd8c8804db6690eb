/*
 * Maps LocalUserEntity objects to and from the SQLite table tb_user through the DBFlow
 * ModelAdapter contract, with one column per Property declared below and userId as the key. Writes
 * use the insert, update and delete SQL strings at the end of the class, whose numbered ?
 * placeholders are filled by the matching bindTo methods in the same column order. Reads go
 * through loadFromCursor, which copies one cursor row back into an entity. exists and
 * getPrimaryConditionClause build a userId condition to find a single row. Insert and update both
 * resolve conflicts with REPLACE, so writing an entity whose userId is already stored overwrites
 * that row instead of failing.
 */
package com.mitetro.bhealth.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Holds no per-entity state, since its only instance field is the fixed model class, so one
 * adapter instance can serve every LocalUserEntity.
 */
public final class LocalUserEntity_Table extends ModelAdapter<LocalUserEntity> {

  /**
   * Each Property pairs LocalUserEntity with the column name used in getCreationQuery, and its
   * type parameter is the Java type of that column's value, for example String for the TEXT
   * columns; these handles are what query builders such as getPrimaryConditionClause compare
   * against.
   */
  public static final Property<String> patientId = new Property<String>(LocalUserEntity.class, "patientId");

  public static final Property<String> sessionToken = new Property<String>(LocalUserEntity.class, "sessionToken");

  public static final Property<String> mobilePhoneNumber = new Property<String>(LocalUserEntity.class, "mobilePhoneNumber");

  public static final Property<String> userName = new Property<String>(LocalUserEntity.class, "userName");

  public static final Property<String> wxOpenId = new Property<String>(LocalUserEntity.class, "wxOpenId");

  public static final Property<String> authData = new Property<String>(LocalUserEntity.class, "authData");

  /**
   * Primary Key
   */
  public static final Property<String> userId = new Property<String>(LocalUserEntity.class, "userId");

  public static final Property<String> name = new Property<String>(LocalUserEntity.class, "name");

  public static final Property<String> birthday = new Property<String>(LocalUserEntity.class, "birthday");

  public static final Property<String> weight = new Property<String>(LocalUserEntity.class, "weight");

  public static final Property<String> gender = new Property<String>(LocalUserEntity.class, "gender");

  public static final Property<String> headPortrait = new Property<String>(LocalUserEntity.class, "headPortrait");

  public static final Property<String> height = new Property<String>(LocalUserEntity.class, "height");

  public static final Property<String> unionId = new Property<String>(LocalUserEntity.class, "unionId");

  /**
   * Integer columns like this one are INTEGER in the table and are written with bindLong, which
   * widens the int value without loss.
   */
  public static final Property<Integer> firmwareGroup = new Property<Integer>(LocalUserEntity.class, "firmwareGroup");

  public static final Property<String> institutionsId = new Property<String>(LocalUserEntity.class, "institutionsId");

  /**
   * Boolean columns, this one and hasHBP, have no SQLite type of their own and are stored as
   * INTEGER 1 for true and 0 for false by every bind method.
   */
  public static final Property<Boolean> spo2AlertOn = new Property<Boolean>(LocalUserEntity.class, "spo2AlertOn");

  public static final Property<Integer> spo2AlertLow = new Property<Integer>(LocalUserEntity.class, "spo2AlertLow");

  public static final Property<Integer> spo2AlertHigh = new Property<Integer>(LocalUserEntity.class, "spo2AlertHigh");

  public static final Property<Integer> spo2AlertInterval = new Property<Integer>(LocalUserEntity.class, "spo2AlertInterval");

  public static final Property<String> avatar = new Property<String>(LocalUserEntity.class, "avatar");

  public static final Property<String> identifier = new Property<String>(LocalUserEntity.class, "identifier");

  public static final Property<String> firstName = new Property<String>(LocalUserEntity.class, "firstName");

  public static final Property<String> lastName = new Property<String>(LocalUserEntity.class, "lastName");

  public static final Property<String> bodimetricsId = new Property<String>(LocalUserEntity.class, "bodimetricsId");

  public static final Property<Integer> unitType = new Property<Integer>(LocalUserEntity.class, "unitType");

  public static final Property<String> bodimetricsAccount = new Property<String>(LocalUserEntity.class, "bodimetricsAccount");

  public static final Property<String> email = new Property<String>(LocalUserEntity.class, "email");

  public static final Property<Integer> wearTestState = new Property<Integer>(LocalUserEntity.class, "wearTestState");

  public static final Property<String> password = new Property<String>(LocalUserEntity.class, "password");

  /**
   * Stored in an INTEGER column, which SQLite keeps as a 64-bit value, so a long fits without
   * narrowing.
   */
  public static final Property<Long> loginTime = new Property<Long>(LocalUserEntity.class, "loginTime");

  /**
   * Float columns SBP and DBP are REAL in the table and are bound with bindDouble, so each float
   * is widened to double on the way in.
   */
  public static final Property<Float> SBP = new Property<Float>(LocalUserEntity.class, "SBP");

  public static final Property<Float> DBP = new Property<Float>(LocalUserEntity.class, "DBP");

  public static final Property<Boolean> hasHBP = new Property<Boolean>(LocalUserEntity.class, "hasHBP");

  /**
   * Returned by getModelClass and held once per adapter.
   */
  private final Class<LocalUserEntity> modelClass = LocalUserEntity.class;

  /**
   * Lists the 34 columns in the same order as getCreationQuery, getCompiledStatementQuery and the
   * bind methods. Keeping one order everywhere matters because the binds fill placeholders by
   * number: a column added out of place would shift every later value into the wrong column.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{patientId,sessionToken,mobilePhoneNumber,userName,wxOpenId,authData,userId,name,birthday,weight,gender,headPortrait,height,unionId,firmwareGroup,institutionsId,spo2AlertOn,spo2AlertLow,spo2AlertHigh,spo2AlertInterval,avatar,identifier,firstName,lastName,bodimetricsId,unitType,bodimetricsAccount,email,wearTestState,password,loginTime,SBP,DBP,hasHBP};

  /**
   * Hands the database definition to ModelAdapter, which owns the link between this table and its
   * database.
   */
  public LocalUserEntity_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LocalUserEntity> getModelClass() {
    return modelClass;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Normalises the name to its backtick-quoted form before matching, so a plain userId reaches the
   * `userId` case and returns the userId Property. Matching is exact and case-sensitive against
   * the 34 quoted names.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`patientId`":
        return patientId;
      case "`sessionToken`":
        return sessionToken;
      case "`mobilePhoneNumber`":
        return mobilePhoneNumber;
      case "`userName`":
        return userName;
      case "`wxOpenId`":
        return wxOpenId;
      case "`authData`":
        return authData;
      case "`userId`":
        return userId;
      case "`name`":
        return name;
      case "`birthday`":
        return birthday;
      case "`weight`":
        return weight;
      case "`gender`":
        return gender;
      case "`headPortrait`":
        return headPortrait;
      case "`height`":
        return height;
      case "`unionId`":
        return unionId;
      case "`firmwareGroup`":
        return firmwareGroup;
      case "`institutionsId`":
        return institutionsId;
      case "`spo2AlertOn`":
        return spo2AlertOn;
      case "`spo2AlertLow`":
        return spo2AlertLow;
      case "`spo2AlertHigh`":
        return spo2AlertHigh;
      case "`spo2AlertInterval`":
        return spo2AlertInterval;
      case "`avatar`":
        return avatar;
      case "`identifier`":
        return identifier;
      case "`firstName`":
        return firstName;
      case "`lastName`":
        return lastName;
      case "`bodimetricsId`":
        return bodimetricsId;
      case "`unitType`":
        return unitType;
      case "`bodimetricsAccount`":
        return bodimetricsAccount;
      case "`email`":
        return email;
      case "`wearTestState`":
        return wearTestState;
      case "`password`":
        return password;
      case "`loginTime`":
        return loginTime;
      case "`SBP`":
        return SBP;
      case "`DBP`":
        return DBP;
      case "`hasHBP`":
        return hasHBP;
      default:
        // Any name not among this table's columns ends here, including a column from another table
        // or a name that differs only in case.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * With REPLACE, an insert whose userId equals a stored row's userId removes that row and writes
   * the new one, matching the INSERT OR REPLACE in getCompiledStatementQuery.
   */
  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  /**
   * Matches the UPDATE OR REPLACE in getUpdateStatementQuery, so an update that would collide on
   * userId replaces the clashing row rather than aborting.
   */
  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getTableName() {
    // Quoted with backticks like the column names, the same form used inside every SQL string
    // below.
    return "`tb_user`";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing tb_user untouched, so a column added to this string is not
    // applied to a table that was already created. userId is the only key column, and it is
    // declared TEXT.
    return "CREATE TABLE IF NOT EXISTS `tb_user`(`patientId` TEXT, `sessionToken` TEXT, `mobilePhoneNumber` TEXT, `userName` TEXT, `wxOpenId` TEXT, `authData` TEXT, `userId` TEXT, `name` TEXT, `birthday` TEXT, `weight` TEXT, `gender` TEXT, `headPortrait` TEXT, `height` TEXT, `unionId` TEXT, `firmwareGroup` INTEGER, `institutionsId` TEXT, `spo2AlertOn` INTEGER, `spo2AlertLow` INTEGER, `spo2AlertHigh` INTEGER, `spo2AlertInterval` INTEGER, `avatar` TEXT, `identifier` TEXT, `firstName` TEXT, `lastName` TEXT, `bodimetricsId` TEXT, `unitType` INTEGER, `bodimetricsAccount` TEXT, `email` TEXT, `wearTestState` INTEGER, `password` TEXT, `loginTime` INTEGER, `SBP` REAL, `DBP` REAL, `hasHBP` INTEGER, PRIMARY KEY(`userId`))";
  }

  /**
   * Fills placeholders start+1 through start+34 in column order. With start 0, patientId goes to
   * ?1 and hasHBP to ?34, which lines up with the column list in getCompiledStatementQuery. A
   * caller needing earlier placeholders passes a larger start to shift the whole block.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LocalUserEntity model,
      int start) {
    statement.bindStringOrNull(1 + start, model.patientId);
    statement.bindStringOrNull(2 + start, model.sessionToken);
    statement.bindStringOrNull(3 + start, model.mobilePhoneNumber);
    statement.bindStringOrNull(4 + start, model.userName);
    statement.bindStringOrNull(5 + start, model.wxOpenId);
    statement.bindStringOrNull(6 + start, model.authData);
    statement.bindStringOrNull(7 + start, model.userId);
    statement.bindStringOrNull(8 + start, model.name);
    statement.bindStringOrNull(9 + start, model.birthday);
    statement.bindStringOrNull(10 + start, model.weight);
    statement.bindStringOrNull(11 + start, model.gender);
    statement.bindStringOrNull(12 + start, model.headPortrait);
    statement.bindStringOrNull(13 + start, model.height);
    statement.bindStringOrNull(14 + start, model.unionId);
    // bindLong takes a long, so the int field is widened here and in the other integer binds.
    statement.bindLong(15 + start, model.firmwareGroup);
    statement.bindStringOrNull(16 + start, model.institutionsId);
    // True becomes 1 and false becomes 0. loadFromCursor reads the value back with getBoolean.
    statement.bindLong(17 + start, model.spo2AlertOn ? 1L : 0L);
    statement.bindLong(18 + start, model.spo2AlertLow);
    statement.bindLong(19 + start, model.spo2AlertHigh);
    statement.bindLong(20 + start, model.spo2AlertInterval);
    statement.bindStringOrNull(21 + start, model.avatar);
    statement.bindStringOrNull(22 + start, model.identifier);
    statement.bindStringOrNull(23 + start, model.firstName);
    statement.bindStringOrNull(24 + start, model.lastName);
    statement.bindStringOrNull(25 + start, model.bodimetricsId);
    statement.bindLong(26 + start, model.unitType);
    statement.bindStringOrNull(27 + start, model.bodimetricsAccount);
    statement.bindStringOrNull(28 + start, model.email);
    statement.bindLong(29 + start, model.wearTestState);
    statement.bindStringOrNull(30 + start, model.password);
    statement.bindLong(31 + start, model.loginTime);
    // Widening float to double keeps the float's exact binary value, so 120.1f is stored as
    // 120.09999847412109375 rather than 120.1, and it reads back as the same float.
    statement.bindDouble(32 + start, model.SBP);
    statement.bindDouble(33 + start, model.DBP);
    statement.bindLong(34 + start, model.hasHBP ? 1L : 0L);
  }

  /**
   * Fills ?1 to ?34 for the SET list of getUpdateStatementQuery in the same order as the insert
   * binds, and then ?35 for its WHERE clause. Unlike the insert bind, this method takes no offset.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LocalUserEntity model) {
    statement.bindStringOrNull(1, model.patientId);
    statement.bindStringOrNull(2, model.sessionToken);
    statement.bindStringOrNull(3, model.mobilePhoneNumber);
    statement.bindStringOrNull(4, model.userName);
    statement.bindStringOrNull(5, model.wxOpenId);
    statement.bindStringOrNull(6, model.authData);
    statement.bindStringOrNull(7, model.userId);
    statement.bindStringOrNull(8, model.name);
    statement.bindStringOrNull(9, model.birthday);
    statement.bindStringOrNull(10, model.weight);
    statement.bindStringOrNull(11, model.gender);
    statement.bindStringOrNull(12, model.headPortrait);
    statement.bindStringOrNull(13, model.height);
    statement.bindStringOrNull(14, model.unionId);
    statement.bindLong(15, model.firmwareGroup);
    statement.bindStringOrNull(16, model.institutionsId);
    statement.bindLong(17, model.spo2AlertOn ? 1L : 0L);
    statement.bindLong(18, model.spo2AlertLow);
    statement.bindLong(19, model.spo2AlertHigh);
    statement.bindLong(20, model.spo2AlertInterval);
    statement.bindStringOrNull(21, model.avatar);
    statement.bindStringOrNull(22, model.identifier);
    statement.bindStringOrNull(23, model.firstName);
    statement.bindStringOrNull(24, model.lastName);
    statement.bindStringOrNull(25, model.bodimetricsId);
    statement.bindLong(26, model.unitType);
    statement.bindStringOrNull(27, model.bodimetricsAccount);
    statement.bindStringOrNull(28, model.email);
    statement.bindLong(29, model.wearTestState);
    statement.bindStringOrNull(30, model.password);
    statement.bindLong(31, model.loginTime);
    statement.bindDouble(32, model.SBP);
    statement.bindDouble(33, model.DBP);
    statement.bindLong(34, model.hasHBP ? 1L : 0L);
    // The WHERE value comes from the same model.userId bound to ?7. The update therefore targets
    // the row keyed by the entity's current userId. If that id was changed in memory, the row
    // under the old id is not touched, and nothing is updated if no row has the new id.
    statement.bindStringOrNull(35, model.userId);
  }

  /**
   * Binds the single ?1 of getDeleteStatementQuery, so deletion is by userId alone and ignores
   * every other field.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LocalUserEntity model) {
    statement.bindStringOrNull(1, model.userId);
  }

  /**
   * Builds the same 34 column values as bindToInsertStatement, but keyed by backtick-quoted column
   * name instead of placeholder number, so order does not matter here.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, LocalUserEntity model) {
    values.put("`patientId`", model.patientId);
    values.put("`sessionToken`", model.sessionToken);
    values.put("`mobilePhoneNumber`", model.mobilePhoneNumber);
    values.put("`userName`", model.userName);
    values.put("`wxOpenId`", model.wxOpenId);
    values.put("`authData`", model.authData);
    values.put("`userId`", model.userId);
    values.put("`name`", model.name);
    values.put("`birthday`", model.birthday);
    values.put("`weight`", model.weight);
    values.put("`gender`", model.gender);
    values.put("`headPortrait`", model.headPortrait);
    values.put("`height`", model.height);
    values.put("`unionId`", model.unionId);
    values.put("`firmwareGroup`", model.firmwareGroup);
    values.put("`institutionsId`", model.institutionsId);
    // ContentValues gets an Integer 1 or 0 rather than a Boolean, matching what the statement
    // binds write for the same column.
    values.put("`spo2AlertOn`", model.spo2AlertOn ? 1 : 0);
    values.put("`spo2AlertLow`", model.spo2AlertLow);
    values.put("`spo2AlertHigh`", model.spo2AlertHigh);
    values.put("`spo2AlertInterval`", model.spo2AlertInterval);
    values.put("`avatar`", model.avatar);
    values.put("`identifier`", model.identifier);
    values.put("`firstName`", model.firstName);
    values.put("`lastName`", model.lastName);
    values.put("`bodimetricsId`", model.bodimetricsId);
    values.put("`unitType`", model.unitType);
    values.put("`bodimetricsAccount`", model.bodimetricsAccount);
    values.put("`email`", model.email);
    values.put("`wearTestState`", model.wearTestState);
    values.put("`password`", model.password);
    values.put("`loginTime`", model.loginTime);
    values.put("`SBP`", model.SBP);
    values.put("`DBP`", model.DBP);
    values.put("`hasHBP`", model.hasHBP ? 1 : 0);
  }

  /**
   * Counts rows matching the userId clause from getPrimaryConditionClause and reports whether the
   * count query found data, so the result depends only on userId and not on the other fields.
   */
  @Override
  public final boolean exists(LocalUserEntity model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(LocalUserEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Returns a fresh group holding one condition, userId equal to the entity's userId. exists uses
   * it, and any other userId lookup gets the same single-column key.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(LocalUserEntity model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(userId.eq(model.userId));
    return clause;
  }

  /**
   * Reads each value by column name rather than by position, so the cursor's column order need not
   * match the table's. Every mapped field is assigned, so values already in the entity are
   * overwritten.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, LocalUserEntity model) {
    model.patientId = cursor.getStringOrDefault("patientId");
    model.sessionToken = cursor.getStringOrDefault("sessionToken");
    model.mobilePhoneNumber = cursor.getStringOrDefault("mobilePhoneNumber");
    model.userName = cursor.getStringOrDefault("userName");
    model.wxOpenId = cursor.getStringOrDefault("wxOpenId");
    model.authData = cursor.getStringOrDefault("authData");
    model.userId = cursor.getStringOrDefault("userId");
    model.name = cursor.getStringOrDefault("name");
    model.birthday = cursor.getStringOrDefault("birthday");
    model.weight = cursor.getStringOrDefault("weight");
    model.gender = cursor.getStringOrDefault("gender");
    model.headPortrait = cursor.getStringOrDefault("headPortrait");
    model.height = cursor.getStringOrDefault("height");
    model.unionId = cursor.getStringOrDefault("unionId");
    model.firmwareGroup = cursor.getIntOrDefault("firmwareGroup");
    model.institutionsId = cursor.getStringOrDefault("institutionsId");
    // getColumnIndex gives -1 when the cursor has no such column. In that case, or when the stored
    // value is NULL, the field is set to false instead of being read.
    int index_spo2AlertOn = cursor.getColumnIndex("spo2AlertOn");
    if(index_spo2AlertOn != -1 && !cursor.isNull(index_spo2AlertOn)) {
      model.spo2AlertOn = cursor.getBoolean(index_spo2AlertOn);
    } else {
      model.spo2AlertOn = false;
    }
    model.spo2AlertLow = cursor.getIntOrDefault("spo2AlertLow");
    // Passes an explicit default of 0, used in place of a missing or NULL value. unitType below
    // does the same.
    model.spo2AlertHigh = cursor.getIntOrDefault("spo2AlertHigh", 0);
    model.spo2AlertInterval = cursor.getIntOrDefault("spo2AlertInterval");
    model.avatar = cursor.getStringOrDefault("avatar");
    model.identifier = cursor.getStringOrDefault("identifier");
    model.firstName = cursor.getStringOrDefault("firstName");
    model.lastName = cursor.getStringOrDefault("lastName");
    model.bodimetricsId = cursor.getStringOrDefault("bodimetricsId");
    model.unitType = cursor.getIntOrDefault("unitType", 0);
    model.bodimetricsAccount = cursor.getStringOrDefault("bodimetricsAccount");
    model.email = cursor.getStringOrDefault("email");
    model.wearTestState = cursor.getIntOrDefault("wearTestState");
    model.password = cursor.getStringOrDefault("password");
    model.loginTime = cursor.getLongOrDefault("loginTime");
    // Floats are read back from the REAL column, reversing the bindDouble widening done on write.
    model.SBP = cursor.getFloatOrDefault("SBP");
    model.DBP = cursor.getFloatOrDefault("DBP");
    // Same rule as spo2AlertOn: a column that is absent from the cursor or NULL leaves hasHBP
    // false.
    int index_hasHBP = cursor.getColumnIndex("hasHBP");
    if(index_hasHBP != -1 && !cursor.isNull(index_hasHBP)) {
      model.hasHBP = cursor.getBoolean(index_hasHBP);
    } else {
      model.hasHBP = false;
    }
  }

  @Override
  public final LocalUserEntity newInstance() {
    return new LocalUserEntity();
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists the columns in the same order as bindToInsertStatement, with 34 placeholders for 34
    // columns. OR REPLACE is the SQL form of the REPLACE insert conflict action above.
    return "INSERT OR REPLACE INTO `tb_user`(`patientId`,`sessionToken`,`mobilePhoneNumber`,`userName`,`wxOpenId`,`authData`,`userId`,`name`,`birthday`,`weight`,`gender`,`headPortrait`,`height`,`unionId`,`firmwareGroup`,`institutionsId`,`spo2AlertOn`,`spo2AlertLow`,`spo2AlertHigh`,`spo2AlertInterval`,`avatar`,`identifier`,`firstName`,`lastName`,`bodimetricsId`,`unitType`,`bodimetricsAccount`,`email`,`wearTestState`,`password`,`loginTime`,`SBP`,`DBP`,`hasHBP`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Sets all 34 columns, including userId itself, and matches the row through a 35th placeholder
    // in the WHERE clause. Both are bound by bindToUpdateStatement.
    return "UPDATE OR REPLACE `tb_user` SET `patientId`=?,`sessionToken`=?,`mobilePhoneNumber`=?,`userName`=?,`wxOpenId`=?,`authData`=?,`userId`=?,`name`=?,`birthday`=?,`weight`=?,`gender`=?,`headPortrait`=?,`height`=?,`unionId`=?,`firmwareGroup`=?,`institutionsId`=?,`spo2AlertOn`=?,`spo2AlertLow`=?,`spo2AlertHigh`=?,`spo2AlertInterval`=?,`avatar`=?,`identifier`=?,`firstName`=?,`lastName`=?,`bodimetricsId`=?,`unitType`=?,`bodimetricsAccount`=?,`email`=?,`wearTestState`=?,`password`=?,`loginTime`=?,`SBP`=?,`DBP`=?,`hasHBP`=? WHERE `userId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The one placeholder is the userId bound by bindToDeleteStatement, so at most one row is
    // matched for any non-null id.
    return "DELETE FROM `tb_user` WHERE `userId`=?";
  }
}
