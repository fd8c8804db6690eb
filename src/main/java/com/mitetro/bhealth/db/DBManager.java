/*
 * Gathers the app's DBFlow reads and writes for the local user, ring sport and ring daily tables
 * behind a lazily created singleton. Sport rows carry isUploaded and syncTobodimetrics flags; the
 * count and lookup methods find rows with these flags unset, and dataUploaded and dataSynchronized
 * set them. Daily-row queries are limited to the current user id from UserLab. Batch saves run as
 * one async transaction that emits the saved list. Some daily queries are pinned to the io and
 * main threads, while others run wherever the caller subscribes.
 */
package com.mitetro.bhealth.db;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.bean.server.RingDailyEntity;
import com.mitetro.bhealth.bean.server.RingDailyEntity_Table;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.bean.server.RingSportEntity_Table;
import com.mitetro.bhealth.utils.DateUtils;
import com.mitetro.bhealth.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class DBManager {
    public final String TAG = "DBManager";

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    public static volatile DBManager instance;

    public DBManager(){}

    /**
     * The first check skips the lock once an instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating one.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    return instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加本地用户数据
     *
     * @param localUserEntity 用户数据
     * @return 用主键标识数据库
     */
    public long addUser(LocalUserEntity localUserEntity) {
        // A null entity gives -1 instead of an insert.
        if (localUserEntity == null) return -1L;
        return localUserEntity.insert();
    }

    /**
     * 保存用户信息
     * @return 成功与否
     */
    public boolean saveUser(LocalUserEntity localUserEntity){
        // save inserts the row, or updates it if its patientId key already exists.
        boolean res = localUserEntity.save();
        Log.i(TAG,"save user res:" + res);
        return res;
    }

    /**
     * 更新用户数据_session
     *
     * @param localUserEntity 用户数据
     * @return true成功 | false失败
     */
    public boolean updateUser(LocalUserEntity localUserEntity) {
        if (localUserEntity == null) return false;
        // update only changes a row that already exists under the same patientId.
        return localUserEntity.update();
    }

    /**
     * Deletes every user row whose userId differs from id, asynchronously, so the method returns
     * before the delete runs. Rows with a null userId fail SQL's not-equal test and stay.
     */
    public void deleteUserById(String id){
        //删除一个用户的数据之外其他脏数据
        SQLite.delete().from(LocalUserEntity.class)
                .where(LocalUserEntity_Table.userId.notEq(id))
                .async()
                .execute();

    }

    /**
     * 删除最近登录的用户数据
     *
     * @return true删除成功
     */
    public boolean deleteUser() {
        // Removes only the row with the newest loginTime, and reports true when the table is
        // empty.
        BaseModel query = getUserEntity();
        if(query!= null)
            return query.delete();
        else
            return true;


    }

    /**
     * 查询已存储的用户
     * @return 用户
     */
    public LocalUserEntity getUserEntity() {
        // Newest loginTime first, and querySingle takes that row; an empty table gives null.
        return SQLite.select().from(LocalUserEntity.class)
                .orderBy(LocalUserEntity_Table.loginTime, false)
                .querySingle();
    }


    /**
     * 添加测量数据
     *
     * @param localDataEntity 测量数据
     * @return 用主键标识数据库
     */
    public long addLocalDataData(RingSportEntity localDataEntity) {
        if (localDataEntity == null) return -1L;
        return localDataEntity.insert();
    }

    /**
     * 保存测量数据
     *
     * @param localDataEntity 测量数据
     * @return 成功与否
     */
    public boolean updateLocalDataData(RingSportEntity localDataEntity) {
        if (localDataEntity == null) return false;
        return localDataEntity.save();
    }

    /**
     * 更新数据的上传状态
     *
     * @return 成功与否
     */
    public boolean dataUploaded(RingSportEntity localDataEntity) {
        // Reloads the stored row by _id and copies over only objectId before marking it uploaded;
        // returns false if the row no longer exists.
        RingSportEntity entity = SQLite.select()
                .from(RingSportEntity.class)
                .where(RingSportEntity_Table._id.eq(localDataEntity._id))
                .querySingle();
        if (entity == null) return false;
        entity.objectId = localDataEntity.objectId; //将服务器返回时生成的objectID赋值
        entity.isUploaded = true; //更新数据库上传状态
        return updateLocalDataData(entity);
    }

    /**
     * 数据同步后，更新数据的同步状态
     */
    public boolean dataSynchronized(long startAt) {
        // Matches on startAt alone, so if several rows share it, querySingle marks just one of
        // them.
        RingSportEntity entity = SQLite.select()
                .from(RingSportEntity.class)
                .where(RingSportEntity_Table.startAt.eq(startAt))
                .querySingle();
        if (entity == null) return false;
        entity.syncTobodimetrics = true; //更新数据库同步状态
        return updateLocalDataData(entity);
    }


    /**
     * 批量添加运动数据到数据库
     */
    public Observable<List<RingSportEntity>> addRingSportDataList(List<RingSportEntity> list){
        // Each subscription saves the whole list in one transaction on DBFlow's transaction
        // thread. It emits the same list once on success, or the error on failure, and sends no
        // completion signal.
        return Observable.create(emitter -> {
            FlowManager.getDatabase(AppDatabase.class)
                    .beginTransactionAsync(databaseWrapper -> {
                        Log.i(TAG,"--->add data to db:" + Thread.currentThread().getName());
                        for(RingSportEntity entity: list) {
                            entity.save(databaseWrapper);
                        }
                    })
                    .success(transaction -> emitter.onNext(list))
                    .error(((transaction, error) -> emitter.onError(error)))
                    .execute();
        });
    }


    /**
     * Works like addRingSportDataList, but for daily rows.
     */
    public Observable<List<RingDailyEntity>> addDailyDataList(List<RingDailyEntity> list){

        return Observable.create(emitter -> {
            FlowManager.getDatabase(AppDatabase.class)
                    .beginTransactionAsync(databaseWrapper -> {
                        for(RingDailyEntity entity: list) {
                            entity.save(databaseWrapper);
                        }
                    })
                    .success(transaction -> emitter.onNext(list))
                    .error(((transaction, error) -> emitter.onError(error)))
                    .execute();
        });
    }

    /**
     * 获取最新的日常活动数据(取末尾时间对齐的1天数据)
     * @return 在主线程回调的数据
     */
    public Observable<List<RingDailyEntity>> getLatestRingDailyData(){
        // Finds the current user's newest daily row with steps above 0 and passes its end,
        // converted from seconds to milliseconds, to getDailyDayStartEnd. It then divides the
        // returned bounds back to seconds and fetches every such row of that day, newest first.
        // With no matching row it emits an empty list, and delivery happens on the main thread.
        return Observable.<List<RingDailyEntity>>create(emitter -> {
            RingDailyEntity latestDaily = SQLite
                    .select()
                    .from(RingDailyEntity.class)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                    .and(RingDailyEntity_Table.steps.greaterThan(0))
                    .orderBy(RingDailyEntity_Table.end, false)
                    .querySingle();
            if(null == latestDaily){
                emitter.onNext(new ArrayList<>());
                return;
            }
            long[] times = DateUtils.getDailyDayStartEnd(latestDaily.getEnd() * 1000L);
            List<RingDailyEntity> latestDailyEntities = SQLite
                    .select()
                    .from(RingDailyEntity.class)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                    .and(RingDailyEntity_Table.start.greaterThanOrEq(times[0] / 1000))
                    .and(RingDailyEntity_Table.end.lessThanOrEq(times[1] / 1000))
                    .and(RingDailyEntity_Table.steps.greaterThan(0))
                    .orderBy(RingDailyEntity_Table.end,false)
                    .queryList();
            emitter.onNext(latestDailyEntities);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * start and end are in the same seconds as the columns. The query runs asynchronously, so the
     * list arrives on DBFlow's callback thread rather than a chosen scheduler.
     */
    public Observable<List<RingDailyEntity>> getRingDailyDataByStartEnd(long start, long end) {
        return Observable.create(emitter -> {
            SQLite.select()
                    .from(RingDailyEntity.class)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                    .and(RingDailyEntity_Table.start.greaterThanOrEq(start))
                    .and(RingDailyEntity_Table.end.lessThanOrEq(end))
                    .and(RingDailyEntity_Table.steps.greaterThan(0))
                    .orderBy(RingDailyEntity_Table.end, false)
                    .async()
                    .queryListResultCallback((transaction, holder) -> emitter.onNext(holder))
                    .error((((transaction, error) -> emitter.onError(error))))
                    .execute();
        });
    }

    /**
     * Up to 288 of the current user's newest rows with a temperature above 0, newest first, with
     * both the work and the delivery on io.
     */
    public Observable<List<RingDailyEntity>> getLatestTemperature(){
        return Observable.<List<RingDailyEntity>>create((emitter ->{
            List<RingDailyEntity> temperatures =  SQLite
                    .select()
                    .from(RingDailyEntity.class)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                    .and(RingDailyEntity_Table.temperature.greaterThan(0))
                    .orderBy(RingDailyEntity_Table.end,false)
                    .limit(288)
                    .queryList();
            emitter.onNext(temperatures);
        })).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * This user's daily rows not yet uploaded that ended by startTimeSec (the start of the current
     * half hour, in seconds), oldest first.
     */
    public List<RingDailyEntity> getDailyDataBefore30Min(long startTimeSec) {
        return SQLite
                .select()
                .from(RingDailyEntity.class)
                .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                .and(RingDailyEntity_Table.isUpload.eq(false))
                .and(RingDailyEntity_Table.end.lessThanOrEq(startTimeSec))
                .orderBy(RingDailyEntity_Table.start, true)
                .queryList();
    }

    /**
     * Returns temperatures for rows whose start lies in [start, end), oldest first, including zero
     * values because no temperature filter is applied. When no row matches it returns null rather
     * than an empty array.
     */
    public int[] getSleepTemperatureByTime(long start,long end){
        List<RingDailyEntity> temperatures =  SQLite
                .select()
                .from(RingDailyEntity.class)
                .where(RingDailyEntity_Table.userId.eq(UserLab.get().getUserId()))
                .and(RingDailyEntity_Table.start.greaterThanOrEq(start))
                .and(RingDailyEntity_Table.start.lessThan(end))
                .orderBy(RingDailyEntity_Table.start,true)
                .queryList();
        if(temperatures.isEmpty())
            return null;
        int[] array =  new int[temperatures.size()];
        for(int i = 0;i<temperatures.size();i++){
            array[i] = temperatures.get(i).temperature;
        }
        return array;
    }

    /**
     * 获取没上传到云端的数据个数
     * @return 数据个数
     */
    public long getNotUploadedDataCount(){
        // Counts by loading every row that is not yet uploaded.
        List<RingSportEntity> list = SQLite.select().from(RingSportEntity.class).where(RingSportEntity_Table.isUploaded.eq(false)).queryList();
        return list.size();
    }

    /**
     * 获取单条数据
     * @return 单条未上传的数据
     */
    public RingSportEntity getSingleNotUploadedData(){
        // Without ordering, the query does not decide which non-uploaded row is returned.
        return SQLite.select().from(RingSportEntity.class).where(RingSportEntity_Table.isUploaded.eq(false))
                .limit(1)
                .querySingle();
    }

    /**
     * 获取未同步的数据个数
     * @return 数据个数
     */
    public long getUnSynchronizedDataCount(){
        // Counts by loading every row that is not yet synced.
        List<RingSportEntity> list = SQLite.select().from(RingSportEntity.class).where(RingSportEntity_Table.syncTobodimetrics.eq(false)).queryList();
        return list.size();
    }

    /**
     * 获取结束时间最新的单条未同步数据
     * @return 单条未同步的数据
     */
    public RingSportEntity getSingleNotUnSynchronizedData(){
        // Picks the unsynced row with the latest endAt.
        return SQLite
                .select()
                .from(RingSportEntity.class)
                .where(RingSportEntity_Table.syncTobodimetrics.eq(false))
                .orderBy(RingSportEntity_Table.endAt,false)
                .limit(1)
                .querySingle();
    }

    /**
     * 查询某用户某条未上传的数据是否存在
     *
     */
    public boolean isExistData(String userId, long startAt) {
        // True when at least one row that is not yet uploaded matches both the user and startAt;
        // uploaded rows are ignored.
        List<RingSportEntity> list = SQLite.select()
                .from(RingSportEntity.class)
                .where(RingSportEntity_Table.startAt.eq(startAt))
                .and(RingSportEntity_Table.userId.eq(userId))
                .and(RingSportEntity_Table.isUploaded.eq(false))
                .queryList();
        return list.size()!=0;
    }

    /**
     * 查询用户登录状态
     * @return 是否登录
     */
    public boolean isAutoLogin() {
        // Logged in means the newest user row exists and has a sessionToken; TextUtils.isEmpty
        // treats both null and empty as missing.
        LocalUserEntity localUserEntity = getUserEntity();
        return !(null == localUserEntity || TextUtils.isEmpty(localUserEntity.sessionToken));
    }

    /**
     * 退出登录，清除 sessionToken
     */
    public void logout() {
        // Clears the token on the newest user row and saves it, so isAutoLogin returns false
        // afterwards; it does nothing when there is no user or no token.
        LocalUserEntity localUserEntity = getUserEntity();
        if (!(null == localUserEntity || TextUtils.isEmpty(localUserEntity.sessionToken))) {
            localUserEntity.sessionToken = "";
            localUserEntity.save();
        }
    }

    public void clearRingSportTable(){
        // Within one async transaction, clearing sqlite_sequence resets the AUTOINCREMENT counters
        // of every table in this database, so ids in the emptied ring tables start again from 1.
        FlowManager.getDatabase(AppDatabase.class)
                .beginTransactionAsync(databaseWrapper -> {
                    databaseWrapper.execSQL("DELETE FROM sqlite_sequence");
                    Delete.tables(RingSportEntity.class,RingDailyEntity.class);
                })
                .success(transaction -> android.util.Log.i(TAG,"clear data success"))
                .execute();
    }

}
