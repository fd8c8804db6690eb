/*
 * Runs the low blood-oxygen alert cycle. checkSpo2 counts consecutive readings under the
 * threshold, and once there are more than MAX_LOW_COUNT it asks the main-thread handler to show a
 * dialog. The handler messages chain: 0 shows, 1 dismisses after TIME_DISMISS seconds and queues
 * 2, 2 waits spo2AlertInterval seconds and sends 0 again, 3 resets, and 4 stops vibration.
 * checkCount limits a cycle to three showings, and register must supply the activity and fragment
 * manager first.
 */
package com.mitetro.bhealth.ring.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.base.BaseActivity;
import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.ring.widgets.dialogs.DialogFragmentSpo2Alert;
import com.mitetro.bhealth.utils.Log;
import com.mitetro.bhealth.utils.sp.InAppUtils;

public class Spo2AlertUtils {

    public static final String TAG = "Spo2AlertUtils";

    public static volatile Spo2AlertUtils instance;

    /**
     * A reading below this counts as low; it stays 0 until updateSpo2AlertSetting runs, so before
     * then no non-negative reading counts.
     */
    public int spo2AlertLow;
    public int spo2AlertLowCount = 0;

    /**
     * 展示时长
     */
    public int TIME_DISMISS = 180;
    /**
     * The count must exceed this, so the dialog opens on the sixth consecutive low reading.
     */
    public int MAX_LOW_COUNT = 5;
    /**
     * Seconds between a dismissed or confirmed dialog and its next showing; 300 s gives a delay of
     * 300000 ms.
     */
    public int spo2AlertInterval = 5 * 60;
    public boolean isClickOk = false;

    public Activity activity;

    public ImageView imageView;

    public FragmentManager fragmentManager;

    public DialogFragmentSpo2Alert spo2Alert;

    /**
     * 弹窗显示次数
     */
    public int checkCount;

    /**
     * Type and value from the latest checkSpo2 call, passed to the dialog; type 1 alerts are
     * dropped while InAppUtils reports them ignored.
     */
    public int type;
    public int spo;

    public static Spo2AlertUtils getInstance(){
        if (instance == null){
            synchronized (Spo2AlertUtils.class){
                if (instance == null){
                    instance = new Spo2AlertUtils();
                }
            }
        }
        return instance;
    }

    public Spo2AlertUtils(){}


    /**
     * 处理弹窗显示、关闭与停止震动的消息
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:{
                    /**
                     * 打开弹窗
                     */
                    Log.i(Spo2AlertUtils.TAG, "show alert times:"+checkCount);
                    // The first two showings also queue the automatic dismiss. The third, reached
                    // when checkCount is 2, stays open and only queues the vibration stop after
                    // TIME_DISMISS seconds. From checkCount 3 on, this message does nothing.
                    if (checkCount < 2){
                        showFragmentSpo2Alert(type);
                        dismissSpo2AlertWithMaxShowTime();
                    }else if (checkCount == 2){
                        showFragmentSpo2Alert(type);
                        Log.i(Spo2AlertUtils.TAG, "show max times:"+checkCount+ " nend cancel vibrate");

                        //第三次弹出后，TIME_DISMISS秒后主动停止震动
                        handler.sendEmptyMessageDelayed(4, TIME_DISMISS* 1000);
                    }
                }
                break;
                case 1:{
                    /**
                     * 弹窗关闭后间隔后检测
                     */
                    Log.i(Spo2AlertUtils.TAG, "dismiss alert");
                    if (spo2Alert !=null && spo2Alert.isAdded())
                        spo2Alert.dismissAllowingStateLoss();
                    // Returning here ends the cycle: the dialog is closed and no later showing is
                    // queued.
                    if (!UserLab.get().getLocalUser().spo2AlertOn||(type == 1 && InAppUtils.get().isIgnored()))
                        return;
                    showSpo2AlertWithInterval();
                }
                break;
                case 2:{
                    // When the interval has passed, the show step runs again, and checkCount
                    // decides whether another showing is allowed.
                    Log.i(Spo2AlertUtils.TAG,"show alert after interval:"+spo2AlertInterval);
                    handler.sendEmptyMessage(0);
                }
                break;
                case 3:{
                    resetState();
                }
                break;
                case 4:{
                    Log.i(Spo2AlertUtils.TAG,"cancel vibrate");
                    VibratorUtils.getInstance().cancel();
                }
                break;
            }
        }
    };

    /**
     * 弹窗关闭后间隔后检测
     */
    public void showSpo2AlertWithInterval(){
        handler.sendEmptyMessageDelayed(2,spo2AlertInterval* 1000);
    }

    /**
     * show最大停留时间
     */
    public void dismissSpo2AlertWithMaxShowTime(){
        handler.sendEmptyMessageDelayed(1,TIME_DISMISS* 1000);
    }

    /**
     * 更新阈值设置
     */
    public void updateSpo2AlertSetting(int oxygenDegree,int oxygenIntervalInS){
        // New values apply only to delays queued afterwards; messages already in the handler keep
        // their old delay.
        spo2AlertLow = oxygenDegree;
        spo2AlertInterval = oxygenIntervalInS;
    }

    /**
     * 检查血氧
     * @param type 告警类型
     * @param spo2 血氧值
     */
    public void checkSpo2(int type,int spo2){
        // While alerts are off, readings are ignored entirely, so the low count neither rises nor
        // resets.
        if(!UserLab.get().getLocalUser().spo2AlertOn||(type == 1 && InAppUtils.get().isIgnored()))
            return;
        this.type = type;
        this.spo = spo2;
        if (spo2 < spo2AlertLow){
            spo2AlertLowCount++;
        }else {
            //复位
            resetState();
        }
        // While a cycle is running, readings still change the count but cannot start a second
        // cycle; a normal reading ends the cycle through resetState.
        if(checkCount!=0)
            return;

        // Example with threshold 90: six readings of 88 raise the count to 6, and because 6 > 5
        // the show message is sent.
        if (spo2AlertLowCount > MAX_LOW_COUNT){
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 点击confirm按钮事件
     */
    public void clickConfirmButton(){
        if (!BleManage.getInstance().isConnected()){
            return;
        }
        // After the third showing, confirm waits one interval and then resets everything, so a new
        // run of low readings can start a fresh cycle.
        if (checkCount == 3){
            Log.i(Spo2AlertUtils.TAG,"reset check state will start after:"+spo2AlertInterval);
            handler.sendEmptyMessageDelayed(3,spo2AlertInterval * 1000);
        }else {
            Log.i(Spo2AlertUtils.TAG,"check state after:"+spo2AlertInterval);
            // Dropping the pending auto-dismiss stops message 1 from queuing a second reshow, so
            // only this one is scheduled.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(2,spo2AlertInterval * 1000);
        }

    }

    /**
     * 重置状态
     */
    public void resetState(){
        // Clears both counters and all five message kinds, so no queued show, dismiss, reset or
        // vibration stop fires afterwards.
        checkCount = 0;
        spo2AlertLowCount = 0;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        if (spo2Alert != null && spo2Alert.isAdded()){
            spo2Alert.dismissAllowingStateLoss();
        }
    }

    public void resetSpo2AlertState(){
        // Unlike resetState, this clears only messages 0 and 1 and also zeroes type; queued
        // reshow, reset and vibration-stop messages still run.
        handler.removeMessages(0);
        handler.removeMessages(1);
        spo2AlertLowCount = 0;
        checkCount = 0;
        type = 0;
        if (spo2Alert != null && spo2Alert.isAdded()){
            spo2Alert.dismissAllowingStateLoss();
        }
    }

    /**
     * 注册
     */
    public void register(Activity _activity,FragmentManager _fragmentManager){
        activity = _activity;
        fragmentManager = _fragmentManager;
    }

    private void showFragmentSpo2Alert(int type){
        if (fragmentManager == null){
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("DialogFragmentSpo2Alert");
        if(fragment!=null){
            return;
        }
        if (spo2Alert != null && spo2Alert.isAdded()){
            return;
        }
        // The dialog instance is reused, so later showings rewrite its type and value arguments
        // with the latest reading.
        if (spo2Alert == null)
            spo2Alert = DialogFragmentSpo2Alert.newInstance(type,spo);
        else {
            Bundle bundle = spo2Alert.getArguments();
            bundle.putInt("type",type);
            bundle.putInt("value",spo);
            spo2Alert.setArguments(bundle);
        }

        // The registered activity must be a BaseActivity; when the app is in the background the
        // reading also goes out as a notification, for example the tip text followed by 88%.
        if (activity!=null && !((BaseActivity)activity).isAppOnForeground()){
            String title = String.format("%s %d%%", GlobalContext.getContext().getResources().getString(R.string.spo2_alert_tip0), spo);
            NotificationUtils.showNotification(GlobalContext.getContext(),title);
        }

        spo2Alert.setOnCancelListener(() -> {
            //关闭标记为未点击
            if(imageView!=null){
                imageView.setImageResource(R.drawable.ic_spo2_no_alert);
            }
        });

        // checkCount rises only when a dialog actually gets past the guards above.
        checkCount++;
        spo2Alert.show(fragmentManager,"DialogFragmentSpo2Alert");
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setClickOk(boolean clickOk) {
        isClickOk = clickOk;
    }

    public boolean isClickOk(){
        return isClickOk;
    }

}
