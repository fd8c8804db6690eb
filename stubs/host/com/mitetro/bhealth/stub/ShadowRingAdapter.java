// Part of the simulated ring (SimulatedRing): Robolectric's BluetoothAdapter shadow, with each LE
// scan the app starts also heard by the simulated rings, which advertise to it.
package com.mitetro.bhealth.stub;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowRingAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) SimulatedRing.scanStarted(this, callback);
        return started;
    }
}
