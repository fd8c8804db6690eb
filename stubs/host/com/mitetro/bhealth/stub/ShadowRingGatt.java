// Part of the simulated ring (SimulatedRing): Robolectric's BluetoothGatt shadow, with the GATT
// operations on a ring's connection carried to the ring (or to its bootloader, DfuTarget) and their
// callbacks posted on the main looper, as the Bluetooth stack delivers them. Other connections
// behave as in ShadowBluetoothGatt.
package com.mitetro.bhealth.stub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;


@Implements(BluetoothGatt.class)
public class ShadowRingGatt extends ShadowBluetoothGatt {
    @RealObject
    BluetoothGatt gatt;
    SimulatedRing ring;
    /** Set on a connection to a ring restarted in its bootloader (DfuTarget). */
    DfuTarget dfu;
    private volatile boolean closed;

    private boolean live() {
        return dfu != null ? dfu.linkIs(this) : ring != null && ring.linkIs(this);
    }

    private boolean ours() {
        return ring != null || dfu != null;
    }

    private void unlink() {
        if (dfu != null) dfu.unlink(this);
        else ring.unlink();
    }

    /** Runs r on the main looper unless the app has closed this connection by then. */
    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!closed) r.run();
        });
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!ours()) return super.discoverServices();
        if (!live()) return false;
        post(super::discoverServices);
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        // The enable flag is ignored for a ring or bootloader link, and nothing is registered.
        // Android passes the flag to its Bluetooth stack, but here only the CCCD descriptor value
        // the app has written decides whether values reach the app.
        return !ours() ? super.setCharacteristicNotification(c, enable) : live() && c != null;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        if (!ours()) return super.writeDescriptor(d);
        if (!live()) return false;
        // On a ring or bootloader link, every operation's callback carries GATT_SUCCESS, whereas
        // Android reports the status that the remote device returns.
        post(() -> getGattCallback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        if (!ours()) return super.writeCharacteristic(c);
        if (!live()) return false;
        byte[] value = c.getValue().clone();
        post(() -> {
            getGattCallback().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
            if (live() && dfu != null) dfu.written(this, c, value);
            else if (live()) ring.written(c.getUuid(), value);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        if (!ours()) return super.readCharacteristic(c);
        if (!live()) return false;
        post(() -> {
            byte[] value = dfu != null ? dfu.read(c) : ring.read();
            c.setValue(value);
            getGattCallback().onCharacteristicRead(gatt, c, value, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readRemoteRssi() {
        if (ring == null) return super.readRemoteRssi();
        if (!live()) return false;
        post(() -> getGattCallback().onReadRemoteRssi(gatt, ring.rssi, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (!ours()) {
            super.disconnect();
        } else if (live()) {
            unlink();
            post(() -> getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    @Implementation
    @Override
    protected void close() {
        if (live()) unlink();
        closed = true;
        super.close();
    }
}
