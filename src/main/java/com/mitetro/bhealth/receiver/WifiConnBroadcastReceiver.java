/*
 * Turns system network broadcasts into EventBus events for the rest of the app. Wi-Fi network
 * state changes are forwarded as ACTION_NETWORK_STATE with the state, and scan completions as
 * ACTION_SCAN_RESULTS_AVAILABLE. Connectivity changes drive the needCheck flag, so that
 * ACTION_CHECK_DATA is posted once per recovery from a lost connection.
 */
package com.mitetro.bhealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.mitetro.bhealth.bean.MsgType;
import com.mitetro.bhealth.bean.event.MsgEvent;
import com.mitetro.bhealth.bean.event.NetConnEvent;
import com.mitetro.bhealth.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class WifiConnBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiConnBroadcastReceiver";
    /**
     * Starts false, so a connected broadcast before any disconnect or missing network info posts
     * nothing. For example, DISCONNECTED sets the flag, the next CONNECTED posts once and clears
     * it, and a second CONNECTED posts nothing.
     */
    public boolean needCheck = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(null != parcelableExtra){
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = networkInfo.isConnected();
                Log.d(TAG, String.format("-----netState:%s", state.name()));
                // Only report a reconnect after a disconnect has been seen
                if (isConnected && needCheck){
                    Log.d(TAG, "conneced, start check data");
                    needCheck = false;
                    EventBus.getDefault().post(new NetConnEvent(MsgType.ACTION_CHECK_DATA,state));
                }else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED){
                    needCheck = true;
                }
            }else{
                needCheck = true;
            }
        }

        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                Log.d(TAG, String.format("netState:%s", state.name()));
                EventBus.getDefault().post(new NetConnEvent(MsgType.ACTION_NETWORK_STATE,state));
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equalsIgnoreCase(intent.getAction())) {
            EventBus.getDefault().post(new MsgEvent(MsgType.ACTION_SCAN_RESULTS_AVAILABLE));
        }
    }



}
