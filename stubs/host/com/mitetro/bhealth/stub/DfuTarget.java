// Part of the simulated ring (SimulatedRing): the ring restarted into its bootloader for a firmware
// update. It advertises as "DfuTarg" at the ring's address + 1, offers Nordic's legacy DFU service
// (control point, packet, version) to every client and takes the image as the legacy DFU protocol
// brings it; activated, the ring restarts with the version the init packet names. firmware() makes
// an application's firmware zip (manifest.json, app.bin, app.dat) as this bootloader takes it.
package com.mitetro.bhealth.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import io.mega.megablelib.UtilsBle;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DfuTarget {
    static final UUID SERVICE = nordic("1530"), CONTROL = nordic("1531"), PACKET = nordic("1532"), VERSION = nordic("1534");
    /** Response statuses of the legacy protocol. */
    static final int SUCCESS = 1, INVALID_STATE = 2, NOT_SUPPORTED = 3, TOO_LARGE = 4, CRC_ERROR = 5;

    private final SimulatedRing ring;
    private final BluetoothDevice device;
    private final List<ShadowRingGatt> links = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream init = new ByteArrayOutputStream(), image = new ByteArrayOutputStream();
    private int op, appSize; // op: the request whose data the packet characteristic carries
    private boolean valid;

    DfuTarget(SimulatedRing ring) {
        this.ring = ring;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(UtilsBle.incrementHexSuffix(ring.mac));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName("DfuTarg");
        shadow.setGattConnectionInterceptor(this::connected);
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback scan : adapter.getLeScanCallbacks()) advertise(scan);
    }

    /**
     * A firmware zip for version (major.minor byte, 0x50 for 5.0) and build: the image and its init packet (device
     * type and revision, application version, softdevices, the image's CRC); damaged: the image no longer matches it.
     */
    public static byte[] firmware(int version, int build, boolean damaged) {
        byte[] bin = new byte[4000];
        new Random(build).nextBytes(bin);
        int crc = crc16(bin);
        if (damaged) bin[100] ^= 1;
        byte[] dat = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xFFFF).putShort((short) 0xFFFF)
                .putInt(version << 16 | build).putShort((short) 1).putShort((short) 0xFFFE).putShort((short) crc).array();
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Object[] f : new Object[][]{{"manifest.json", manifest.getBytes(StandardCharsets.UTF_8)}, {"app.bin", bin}, {"app.dat", dat}}) {
                zip.putNextEntry(new ZipEntry((String) f[0]));
                zip.write((byte[]) f[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    void advertise(BluetoothAdapter.LeScanCallback scan) {
        byte[] adv = SimulatedRing.raw(2, 0x01, 0x06, 8, 0x09, 'D', 'f', 'u', 'T', 'a', 'r', 'g');
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ring.dfu == this) scan.onLeScan(device, ring.rssi, adv);
        });
    }

    private void connected(BluetoothGatt gatt) {
        if (ring.dfu != this) return;
        ShadowRingGatt shadow = Shadow.extract(gatt);
        shadow.dfu = this;
        links.add(shadow);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(SimulatedRing.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(VERSION, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ));
        shadow.addDiscoverableService(service);
        shadow.post(() -> {
            if (links.contains(shadow)) shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    boolean linkIs(ShadowRingGatt gatt) {
        return links.contains(gatt);
    }

    void unlink(ShadowRingGatt gatt) {
        links.remove(gatt);
    }

    /** The DFU version characteristic: 0.8, a bootloader taking the extended init packet. */
    byte[] read(BluetoothGattCharacteristic c) {
        return VERSION.equals(c.getUuid()) ? new byte[]{8, 0} : new byte[0];
    }

    void written(ShadowRingGatt gatt, BluetoothGattCharacteristic c, byte[] v) {
        if (PACKET.equals(c.getUuid())) {
            packet(gatt, c, v);
            return;
        }
        switch (v[0]) {
            case 0x01: // start DFU of an application (image type 4); its size follows on the packet characteristic
                init.reset();
                image.reset();
                valid = false;
                if (v.length > 1 && v[1] != 4) respond(gatt, c, 1, NOT_SUPPORTED);
                else op = 1;
                break;
            case 0x02: // init packet start (0) / complete (1)
                if (v[1] == 0) op = 2;
                else respond(gatt, c, 2, init.size() >= 14 ? SUCCESS : INVALID_STATE);
                break;
            case 0x03: // receive the image
                op = 3;
                break;
            case 0x04: // validate: the whole image, matching the init packet's CRC
                valid = image.size() == appSize && crc16(image.toByteArray()) == initWord(init.size() - 2);
                respond(gatt, c, 4, valid ? SUCCESS : image.size() == appSize ? CRC_ERROR : INVALID_STATE);
                break;
            case 0x05: // activate and reset
                restart(valid);
                break;
            case 0x06: // reset
                restart(false);
                break;
            default:
                respond(gatt, c, v[0], NOT_SUPPORTED);
        }
    }

    private void packet(ShadowRingGatt gatt, BluetoothGattCharacteristic c, byte[] v) {
        BluetoothGattCharacteristic control = c.getService().getCharacteristic(CONTROL);
        if (op == 1) { // sizes: softdevice, bootloader, application
            appSize = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            op = 0;
            respond(gatt, control, 1, appSize > 0 && appSize <= 64 * 1024 ? SUCCESS : TOO_LARGE);
        } else if (op == 2) {
            init.write(v, 0, v.length);
        } else if (op == 3) {
            image.write(v, 0, v.length);
            if (image.size() >= appSize) {
                op = 0;
                respond(gatt, control, 3, image.size() == appSize ? SUCCESS : TOO_LARGE);
            }
        }
    }

    /** The bootloader resets: the links drop and the ring starts again, on the new image if it was activated valid. */
    private void restart(boolean activate) {
        if (activate) { // the init packet's application version: build, then major.minor
            ring.fwBuild = initWord(4);
            ring.fwVersion = initWord(6);
        }
        ring.dfu = null;
        for (ShadowRingGatt gatt : links) {
            links.remove(gatt);
            gatt.post(() -> gatt.getGattCallback().onConnectionStateChange(gatt.gatt, 0x13, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    private int initWord(int at) {
        byte[] b = init.toByteArray();
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    /** Notifies the response (0x10) to a request on the control point of the client that made it. */
    private void respond(ShadowRingGatt gatt, BluetoothGattCharacteristic control, int request, int status) {
        byte[] v = {0x10, (byte) request, (byte) status};
        gatt.post(() -> {
            BluetoothGattDescriptor d = control.getDescriptor(SimulatedRing.CCCD);
            if (!links.contains(gatt) || d.getValue() == null || d.getValue()[0] == 0) return;
            control.setValue(v);
            gatt.getGattCallback().onCharacteristicChanged(gatt.gatt, control, v);
        });
    }

    /** CRC-16-CCITT from 0xFFFF, as the bootloader checks the image against its init packet. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xffff;
    }

    private static UUID nordic(String short16) {
        return UUID.fromString("0000" + short16 + "-1212-efde-1523-785feabcd123");
    }
}
