/*
 * Uploads ring records that are not yet synchronized to the user's remote account, at most one
 * record per call, and reports the upload over EventBus. checkNotSynchronizedData checks the
 * account and the pending count, posts SYNCING_TO_CLOUD_START, and sends one record on the RxJava
 * io scheduler. The success and error handlers both post SYNCING_TO_CLOUD_FINISH, so listeners see
 * the end either way. On success the record is marked synchronized in the local database by its
 * start time.
 */
package com.mitetro.bhealth.ring.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.data.RemoteRepository;
import com.mitetro.bhealth.db.DBManager;
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent;
import com.mitetro.bhealth.utils.Log;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class DataManager {
    public final String TAG = "DataManager";
    public static DataManager instance;

    public DataManager(){

    }

    /**
     * Lazily creates the shared instance; the inner null check stops two threads that both saw
     * null from each creating one.
     */
    public static DataManager getInstance(){
        if (instance == null){
            synchronized (DataManager.class){
                if (instance == null)
                    instance = new DataManager();
            }
        }
        return instance;
    }

    /**
     * 当前未同步数据结果
     * @param sportEntity
     * @param result
     */
    private void onSynchronized(RingSportEntity sportEntity, Boolean result){
        Log.i(TAG,"synchronized to Bodimetrics res:"+result);
        if (result){
            // Records are matched by startAt, and only a true result marks this record, so a false
            // result leaves it unsynchronized.
            boolean res = DBManager.getInstance().dataSynchronized(sportEntity.startAt);
            Log.i(TAG,"update synchronized res:"+res);
        }

        //发送同步到bodimetrics完成事件
        EventBus.getDefault().post(new RingMsgEvent(BleManage.SYNCING_TO_CLOUD_FINISH));
    }

    private void onSynchronizeError(Throwable e){
        Log.e(TAG,"synchronized to Bodimetrics error:"+e.toString());
        //发送同步到bodimetrics完成事件
        EventBus.getDefault().post(new RingMsgEvent(BleManage.SYNCING_TO_CLOUD_FINISH));
    }

    /**
     * 检查未同步数据
     */
    @SuppressLint("CheckResult")
    public void checkNotSynchronizedData(){
        // Without an account nothing is uploaded and no START event is posted.
        if (TextUtils.isEmpty(UserLab.get().getBodimetricsAccount())){
            Log.i(TAG,"bodimetricsAccount is empty");
            return;
        }
        //查询未同步数据数量
        long unSynchronizedDataCount = DBManager.getInstance().getUnSynchronizedDataCount();
        if (unSynchronizedDataCount == 0L){
            Log.i(TAG,"no data synchronized to Bodimetrics");
            return;
        }

        //发起同步数据到Bodimetrics广播
        EventBus.getDefault().post(new RingMsgEvent(BleManage.SYNCING_TO_CLOUD_START));

        //获取未同步数据中的一条
        RingSportEntity ringSportEntity = DBManager.getInstance().getSingleNotUnSynchronizedData();

        // Types 0 and 1, and anything lower, are sleep records, which get the temperatures logged
        // between startAt and endAt.
        if (ringSportEntity.dataType <= 1){//睡眠类型
            //获取该时间区间内睡眠的温度
            ringSportEntity.tempArr = DBManager.getInstance().getSleepTemperatureByTime(ringSportEntity.startAt,ringSportEntity.endAt);
        }

        //向Bodimetrics同步数据
        RemoteRepository.Companion.getInstance().syncDataToBodimetrics(UserLab.get().getBodimetricsAccount(),UserLab.get().getPatientName(),UserLab.get().getMedicalID(),ringSportEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> onSynchronized(ringSportEntity,result)
                ,this::onSynchronizeError);


    }
}
