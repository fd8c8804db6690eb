/*
 * Firmware-update service built on the DFU library's base service. It sends notification taps to
 * DfuNotificationActivity, runs in debug mode, and rejects binding by throwing
 * UnsupportedOperationException.
 */
package com.mitetro.bhealth.ring.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    public Class<? extends Activity> getNotificationTarget() {
        return DfuNotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
    }
}
