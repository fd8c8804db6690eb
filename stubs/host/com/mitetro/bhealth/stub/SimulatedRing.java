// Stand-in for the Bluetooth LE health ring (MRingV2) the app pairs with: a simulated ring that
// advertises to LE scans and answers the ring maker's GATT protocol (the one io.mega.megablelib
// speaks) through Robolectric's Bluetooth shadows (ShadowRingAdapter, ShadowRingGatt). Everything
// it sends is posted on the main looper, as the Bluetooth stack delivers it on its own thread.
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
import android.os.SystemClock;

import com.mitetro.bhealth.ring.utils.BleManage;
import com.mitetro.bhealth.ring.utils.RxUtils;
import com.mitetro.bhealth.utils.DeviceManage;

import io.mega.megablelib.MegaBleClient;
import io.mega.megableparse.RingRecords;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedRing {
    static final UUID SERVICE = uuid("FAB1"), WRITE = uuid("FAB2"), WRITE_N = uuid("FAB3"), INDICATE = uuid("FAB4"),
            NOTIFY = uuid("FAB5"), INFO = uuid("FAB6"), LOG_SERVICE = uuid("FAF1"), LOG = uuid("FAF3"), CCCD = uuid("2902");
    /** Battery status codes of the protocol. */
    public static final int NORMAL = 0, CHARGING = 1, FULL = 2, LOW_POWER = 3;
    /** Modes: 1 SpO2 (sleep) monitoring, 2 sport, 3 daily, 4 live SpO2, 5 ECG/BP, 6 pulse. */
    public static final int MODE_MONITOR = 1, MODE_SPORT = 2, MODE_DAILY = 3, MODE_LIVE = 4, MODE_ECG = 5, MODE_PULSE = 6;
    /** Kinds of stored record, as the sync command names them. */
    public static final int DAILY = 0xF1, MONITOR = 0xEF, HRV = 0xFB;
    static final int PACKET = 19 * 10 - 2; // payload of one big-data packet: ten notifications with its CRC
    private static final List<SimulatedRing> rings = new CopyOnWriteArrayList<>();

    public final String name, mac;
    /** Serial number bytes as the ring stores them; the defaults read as C11E72108000123. */
    public final byte[] sn;
    public int hwVersion = 0x21, fwVersion = 0x50, fwBuild = 11500, blVersion = 0x11; // 2.1, 5.0.11500, 1.1
    public volatile boolean inRange = true;
    public int rssi = -55, battery = 80, batteryStatus = NORMAL, mode = MODE_DAILY;
    /** Live readings: SpO2 %, pulse bpm, finger temperature in hundredths of a degree C; worn = on a finger. */
    public int spo = 97, pr = 64, temperature = 3650;
    public boolean worn = true, temperatureOn;
    /** Accelerometer axes (signed 16 bit) sent with live SpO2 data; the wear check reads their signs (a ring worn right: y, z < 0). */
    public int accX = 100, accY = -300, accZ = -900;
    /** A customized (LvMi) ring advertises the other maker format, not bound for this app. */
    public boolean customized;
    /** Raw ECG / PPG packets (0x60) sent ten a second on the log characteristic in ECG/BP mode. */
    public byte[][] bpPackets;
    /** The bound user's id (24 hex digits) and the token the ring gave out, null when unbound. */
    public String boundUser;
    public int[] token;
    /** Set by the app: last time (epoch s), user info bytes, period monitor (on, repeat, seconds, delay s). */
    public long clock;
    public byte[] userInfo;
    public int[] period = {0, 0, 0, 0};
    /** Every command the app wrote, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private final BluetoothDevice device;
    private ShadowRingGatt link;
    /** The ring restarted in its bootloader for a firmware update (MegaBleClient.startDfu), else null. */
    DfuTarget dfu;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final Map<Integer, Deque<Object[]>> records = new HashMap<>();
    private String pendingUser;
    private boolean awaitingKnock, forceBind, liveV1;
    private long modeSince, periodSince;
    private int bpSent;
    private final List<int[]> session = new ArrayList<>(); // SpO2, pulse of each second in monitor / sport mode
    private Object[] sending; // record being sent: kind, dataType, body
    private int offset;

    public SimulatedRing(String name, String mac, byte[] sn) {
        this.name = name;
        this.mac = mac;
        this.sn = sn;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connected);
        for (int kind : new int[]{DAILY, MONITOR, HRV}) records.put(kind, new ArrayDeque<Object[]>());
        rings.add(this);
    }

    /** A ring for a test: the phone's Bluetooth on, the app as just started, one ring near by. */
    public static SimulatedRing install() {
        uninstall();
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
        freshApp();
        return new SimulatedRing("MRingV2", "C0:A1:B2:C3:D4:E5", raw(0x2A, 0xC0, 0, 0, 123, 0x01));
    }

    // ---- test side ----

    public boolean isConnected() {
        return link != null;
    }

    /** The user taps the ring when it asks to be knocked: it binds and gives out a new token. */
    public boolean knock() {
        if (!awaitingKnock || link == null) return false;
        awaitingKnock = false;
        bind(pendingUser);
        return true;
    }

    /** Binds the ring as an earlier pairing left it; token as the app keeps it ("1,2,3,4,5,6"). */
    public void bindTo(String userId, String token) {
        boundUser = userId;
        this.token = Arrays.stream(token.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    public String token() {
        return token == null ? null : Arrays.toString(token).replaceAll("[\\[\\] ]", "");
    }

    /** Stores a record for the next sync: DAILY, MONITOR (dataType 1 sleep, 2 sport) or HRV (dataType 10). */
    public void store(int kind, int dataType, byte[] payload) {
        records.get(kind).add(new Object[]{kind, dataType, payload});
    }

    public int stored(int kind) {
        return records.get(kind).size();
    }

    /** A new battery reading, notified to a connected app. */
    public void battery(int value, int status) {
        battery = value;
        batteryStatus = status;
        notify(frame(0xD2, 0, 0, value, status, 0, 0x0F, 0xA0));
    }

    /** The ring's period monitor is due to start: it asks the app to confirm. */
    public void periodReady() {
        indicate(frame(0xCF, 0, 0, 1));
    }

    /** The ring is reset: it forgets its user and token. */
    public void forget() {
        boundUser = null;
        token = null;
    }

    /** The link drops from the ring's side, as when it goes out of range for a moment. */
    public void dropLink() {
        ShadowRingGatt gatt = link;
        unlink();
        if (gatt != null) gatt.post(() -> gatt.getGattCallback().onConnectionStateChange(gatt.gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** Switches the rings off and stops the app's link, so nothing of a test reaches the next one. */
    public static void uninstall() {
        for (SimulatedRing ring : rings) {
            ring.unlink();
            ring.dfu = null;
        }
        rings.clear();
        BleManage.getInstance().mMegaBleClient.disConnect();
        BleManage.getInstance().destroy();
    }

    /**
     * Robolectric keeps static state from one test to the next; this puts the app's Bluetooth side
     * (BleManage, DeviceManage, the default EventBus) back as a fresh start of the app has it.
     */
    private static void freshApp() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DeviceManage.instance = null;
        BleManage b = BleManage.getInstance();
        RxUtils.disposable(b.syncDataTimer);
        b.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        b.mMegaBleClient = new MegaBleClient(RuntimeEnvironment.getApplication(), b.mMegaBleCallback);
        b.state = BleManage.STATE.DISCONNECTED;
        b.connected = b.knockNoResponse = b.binding = b.isDfu = b.isConfirmAutoTest = false;
        b.needSyncHRVData = b.needSyncMonitorData = b.isOpenRawData = false;
        b.checkAuto = true;
        b.token = null;
        b.device = null;
        b.scanDevice = null;
        b.batteryValue = b.batteryStatus = b.operationStatus = b.operationType = b.syncingDataProgress = 0;
        b.mLiveSpoMonitor = null;
        b.mOnUploadDataListener = null;
        b.fragments.clear();
        b.mMonitorDataList.clear();
        b.mDailyDataList.clear();
    }

    // ---- radio side, called by the shadows ----

    static void scanStarted(ShadowBluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        for (SimulatedRing ring : rings) ring.advertise(adapter, callback, 100);
    }

    private void advertise(ShadowBluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!adapter.getLeScanCallbacks().contains(callback) || !rings.contains(this)) return;
            if (dfu != null) dfu.advertise(callback);
            else if (inRange && link == null) callback.onLeScan(device, rssi, advertisement());
            advertise(adapter, callback, 1000);
        }, delay);
    }

    /**
     * 62 bytes: flags, service list (customized: the LvMi maker data, its bind flag clear), tx power,
     * address, name, then the maker's data (version 1).
     */
    byte[] advertisement() {
        ByteBuffer b = ByteBuffer.allocate(62);
        b.put(customized ? raw(2, 0x01, 0x06, 7, 0xFF, 'L', 'M', 0, 0, 0x40, 0x10, 2, 0x0A, 0x00, 7, 0x1B)
                : raw(2, 0x01, 0x06, 3, 0x03, 0xB1, 0xFA, 2, 0x0A, 0x00, 7, 0x1B));
        byte[] m = macBytes();
        for (int i = 0; i < 6; i++) b.put(m[5 - i]);
        b.put((byte) (name.length() + 1)).put((byte) 0x09).put(name.getBytes());
        int at = b.position();
        b.put((byte) (61 - at)).put((byte) 0xFF).put((byte) (customized ? 0 : 1)).put((byte) 2).put((byte) 0).put((byte) 1);
        b.position(at + 12);
        b.put(sn).put(raw(5, 1, 10, 4, 1, 1, 1));
        return b.array();
    }

    private void connected(BluetoothGatt gatt) {
        ShadowRingGatt shadow = Shadow.extract(gatt);
        if (!inRange && link == null && dfu == null) {
            // As Android's stack does, an attempt that reaches no ring fails after its connection timeout.
            new Handler(Looper.getMainLooper()).postDelayed(() -> shadow.post(() -> shadow.getGattCallback()
                    .onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)), 30_000);
        }
        if (!inRange || link != null || dfu != null) return;
        shadow.ring = this;
        link = shadow;
        chars.clear();
        BluetoothGattService ring = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(ring, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(ring, WRITE_N, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        add(ring, INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        add(ring, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(ring, INFO, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattService log = new BluetoothGattService(LOG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(log, LOG, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        shadow.addDiscoverableService(ring);
        shadow.addDiscoverableService(log);
        BluetoothGattService dfuService = new BluetoothGattService(DfuTarget.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(dfuService, DfuTarget.CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        shadow.addDiscoverableService(dfuService);
        shadow.post(() -> {
            if (link == shadow) shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
        tick(shadow);
    }

    private void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        chars.put(uuid, c);
    }

    boolean linkIs(ShadowRingGatt gatt) {
        return link == gatt;
    }

    void unlink() {
        link = null;
        awaitingKnock = false;
        sending = null;
        liveV1 = false;
    }

    /** Device info: hardware, firmware (major.minor, build), bootloader, serial, sensor flags, running. */
    byte[] read() {
        return raw(hwVersion, fwVersion, fwBuild >> 8, fwBuild, blVersion, sn[0], sn[1], sn[2], sn[3], sn[4], sn[5],
                0x0F, mode == MODE_MONITOR || mode == MODE_SPORT ? 1 : 0);
    }

    /** Writes to the ring; start DFU (0x01) on the DFU control point restarts it in its bootloader. */
    void written(UUID uuid, byte[] v) {
        if (!DfuTarget.CONTROL.equals(uuid)) {
            written(v);
        } else if (v[0] == 1) {
            dropLink();
            dfu = new DfuTarget(this);
        }
    }

    void written(byte[] v) {
        received.add(v);
        int cmd = v[0] & 0xff;
        switch (cmd) {
            case 0xB0:
                auth(v);
                break;
            case 0xE0: // set time
                clock = ByteBuffer.wrap(v, 3, 4).getInt() & 0xffffffffL;
                indicate(frame(0xE0, 0, 0, v[3], v[4], v[5], v[6]));
                break;
            case 0xE3: // user info
                userInfo = Arrays.copyOfRange(v, 3, 8);
                indicate(frame(0xE3, 0, 0));
                break;
            case 0xD2: // battery
                indicate(frame(0xD2, 0, 0, battery, batteryStatus, 0, 0x0F, 0xA0));
                break;
            case 0xD3: // heartbeat
                indicate(frame(0xD3, 0, 0, 1, battery, batteryStatus, mode, 0, period[0]));
                break;
            case 0xF6: { // mode
                int secs = (int) ((SystemClock.uptimeMillis() - modeSince) / 1000);
                indicate(frame(0xF6, 0, 0, mode, secs >> 24, secs >> 16, secs >> 8, secs));
                break;
            }
            case 0xF7: { // boot time
                int boot = (int) (System.currentTimeMillis() / 1000 - 3600);
                indicate(frame(0xF7, 0, 0, boot >> 24, boot >> 16, boot >> 8, boot));
                break;
            }
            case 0xF8: { // period monitor setting
                int left = periodLeft();
                indicate(frame(0xF8, 0, 0, period[0], period[1], left / 3600, left / 60 % 60, left % 60,
                        period[2] >> 24, period[2] >> 16, period[2] >> 8, period[2]));
                break;
            }
            case 0xD9: // set period monitor
                period = new int[]{v[3], v[4], ByteBuffer.wrap(v, 5, 4).getInt(), ByteBuffer.wrap(v, 9, 4).getInt()};
                periodSince = SystemClock.uptimeMillis();
                indicate(ByteBuffer.allocate(20).put(raw(0xD9, 0, 0, period[0], period[1], 0, 0, 0))
                        .putInt(period[2]).putInt(period[3]).array());
                break;
            case 0xCE: // confirm or cancel the period monitor the ring asked for
                if (v[3] == 1) mode(MODE_MONITOR);
                indicate(frame(0xCE, 0, 0, v[3]));
                break;
            case 0xD0: // SpO2 monitoring (v2), or monitoring on / off (v1)
                modeCommand(cmd, v, v[1] == (byte) 0xD0 ? v[3] == 'S' : v[3] == 1, MODE_MONITOR, true);
                break;
            case 0xD5:
                modeCommand(cmd, v, v[3] == 'S', MODE_SPORT, true);
                break;
            case 0xD6:
                modeCommand(cmd, v, true, MODE_DAILY, false);
                break;
            case 0xD7:
                modeCommand(cmd, v, v[3] == 'S', MODE_LIVE, false);
                break;
            case 0xD4:
                modeCommand(cmd, v, v[3] == 'S' || v[3] == 1, MODE_ECG, true);
                break;
            case 0xDB:
                modeCommand(cmd, v, v[3] == 'S', MODE_PULSE, true);
                break;
            case 0xDC: // temperature
                temperatureOn = v[3] == 1;
                indicate(frame(0xDC, 0, 0));
                break;
            case 0xED: // v1 live data on / off
                liveV1 = v[3] == 0;
                indicate(frame(0xED, v[1], 0));
                break;
            case 0xB1: // find me
                indicate(frame(0xB1, 0, 0));
                break;
            case 0xF3: // crash log: none
                indicate(frame(0xF3, 0, 0));
                break;
            case 0xEB: // sync a kind of record
                sync(v[3] & 0xff);
                break;
            case DAILY:
            case MONITOR:
            case HRV: // the app's report on the last packet: 1 all received
                if (sending != null && (int) sending[0] == cmd) {
                    if (v[2] == 1) offset += PACKET;
                    if (offset >= ((byte[]) sending[2]).length) {
                        records.get(cmd).remove(sending);
                        sending = null;
                    } else {
                        packet();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void auth(byte[] v) {
        boolean ensure = v[3] == 'Y' || v[3] == 'N';
        for (int i = 4; i < 15 && ensure; i++) ensure = v[i] == 0;
        byte[] code = Arrays.copyOfRange(v, 15, 20);
        String user = hex(Arrays.copyOfRange(v, 3, 15));
        if (batteryStatus == LOW_POWER) {
            indicate(frame(0xB0, 0, 0, 3));
        } else if (ensure) { // the user confirmed taking over a ring bound to someone else
            if (v[3] == 'Y' && forceBind) {
                forceBind = false;
                boundUser = null;
                token = null;
                askKnock(pendingUser);
            }
        } else if (Arrays.equals(code, Arrays.copyOfRange(md5(Arrays.copyOfRange(v, 3, 15)), 11, 16))) { // master key
            bind(boundUser != null ? boundUser : pendingUser);
        } else if (Arrays.equals(code, pairCode(macBytes()))) { // no token yet
            if (boundUser == null || boundUser.equals(user)) askKnock(user);
            else refuse(user);
        } else if (token != null && Arrays.equals(code, pairCode(tokenBytes()))) {
            indicate(frame(0xB0, 0, 0, 1));
        } else if (boundUser == null) {
            askKnock(user);
        } else {
            refuse(user);
        }
    }

    private void askKnock(String user) {
        pendingUser = user;
        awaitingKnock = true;
        indicate(frame(0xB0, 0, 0, 2));
    }

    private void refuse(String user) {
        pendingUser = user;
        forceBind = true;
        indicate(frame(0xB0, 0, 0, 4));
    }

    private void bind(String user) {
        Random random = new Random();
        boundUser = user;
        token = new int[6];
        for (int i = 0; i < 6; i++) token[i] = 1 + random.nextInt(255);
        indicate(frame(0xB0, 0, 0, 0, token[0], token[1], token[2], token[3], token[4], token[5]));
    }

    private void modeCommand(int cmd, byte[] v, boolean on, int target, boolean needsPower) {
        if (on && needsPower && batteryStatus == LOW_POWER) {
            indicate(frame(cmd, v[1], 0xA1));
            return;
        }
        mode(on ? target : MODE_DAILY);
        indicate(frame(cmd, v[1], 0));
    }

    private void mode(int m) {
        if (m != mode) {
            modeSince = SystemClock.uptimeMillis();
            if (!session.isEmpty()) storeSession();
            session.clear();
        }
        bpSent = 0;
        mode = m;
    }

    /** Leaving monitor or sport mode, the ring keeps what it measured, a sample a second, for the next sync. */
    private void storeSession() {
        int n = session.size(), start = (int) (System.currentTimeMillis() / 1000) - n;
        int[] spo2 = new int[n], p = new int[n];
        boolean[] off = new boolean[n];
        for (int i = 0; i < n; i++) {
            spo2[i] = session.get(i)[0] * 100;
            p[i] = session.get(i)[1];
            off[i] = p[i] == 0;
        }
        store(MONITOR, mode == MODE_SPORT ? 2 : 1, mode == MODE_SPORT ? RingRecords.sport(start, 1, p, null, off)
                : RingRecords.spoPr(start, 1, spo2, p, null, off));
    }

    private int periodLeft() {
        if (period[0] == 0) return 0;
        return Math.max(0, period[3] - (int) ((SystemClock.uptimeMillis() - periodSince) / 1000));
    }

    private void sync(int kind) {
        Deque<Object[]> queue = records.get(kind);
        if (queue == null) return;
        if (queue.isEmpty()) {
            indicate(frame(0xEB, 0, 2, 0, 0, kind));
            return;
        }
        sending = queue.peek();
        offset = 0;
        byte[] user = boundUser == null ? new byte[12] : unhex(boundUser);
        indicate(ByteBuffer.allocate(20).put(raw(0xEB, 0, 0, 2, 1, kind, (int) sending[1])).put(user, 0, 12).array());
        packet();
    }

    /** One packet: a header, the numbered notifications of payload and CRC, an end mark. */
    private void packet() {
        byte[] body = (byte[]) sending[2];
        int len = Math.min(PACKET, body.length - offset), kind = (int) sending[0];
        byte[] part = Arrays.copyOfRange(body, offset, offset + len);
        int crc = crc16(part);
        indicate(ByteBuffer.allocate(20).put(raw(kind, 0, 0)).putInt(body.length).putShort((short) len).array());
        byte[] all = ByteBuffer.allocate(len + 2).put(part).putShort((short) crc).array();
        for (int sn = 0; sn * 19 < all.length; sn++) {
            byte[] n = new byte[1 + Math.min(19, all.length - sn * 19)];
            n[0] = (byte) sn;
            System.arraycopy(all, sn * 19, n, 1, n.length - 1);
            notify(n);
        }
        indicate(frame(kind, 0, 1));
    }

    /** Live data once a second while connected, in the mode the ring is in. */
    private void tick(ShadowRingGatt gatt) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (link != gatt) return;
            int secs = (int) ((SystemClock.uptimeMillis() - modeSince) / 1000);
            int s = worn ? spo : 0, p = worn ? pr : 0, status = worn ? 0 : 2;
            if (mode == MODE_LIVE) notify(frame(0xED, 0, 4, s, p, status, 0, 0, 0, 0, 0, 0, 0, 0, accX >> 8, accX, accY >> 8, accY, accZ >> 8, accZ));
            if (mode == MODE_MONITOR) notify(frame(0xED, 0, 1, status, s, p, secs >> 24, secs >> 16, secs >> 8, secs));
            if (mode == MODE_SPORT) notify(frame(0xED, 0, 2, status, p, secs >> 24, secs >> 16, secs >> 8, secs));
            if (mode == MODE_MONITOR || mode == MODE_SPORT) session.add(new int[]{s, p});
            if (liveV1) notify(frame(0xED, 0, 0, s, p, status));
            for (int k = 0; k < 10 && mode == MODE_ECG && bpPackets != null && bpSent < bpPackets.length; k++) {
                send(LOG, bpPackets[bpSent++]);
            }
            if (temperatureOn) {
                int t = worn ? temperature : 0;
                notify(frame(0xED, 0, 7, t >> 8, t, t >> 8, t, secs >> 24, secs >> 16, secs >> 8, secs));
            }
            tick(gatt);
        }, 1000);
    }

    void indicate(byte[] v) {
        send(INDICATE, v);
    }

    void notify(byte[] v) {
        send(NOTIFY, v);
    }

    private void send(UUID uuid, byte[] v) {
        ShadowRingGatt gatt = link;
        BluetoothGattCharacteristic c = chars.get(uuid);
        if (gatt == null || c == null) return;
        gatt.post(() -> {
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            if (link != gatt || d.getValue() == null || d.getValue()[0] == 0) return; // not subscribed
            c.setValue(v);
            gatt.getGattCallback().onCharacteristicChanged(gatt.gatt, c, v);
        });
    }

    // ---- bytes ----

    private byte[] macBytes() {
        return unhex(mac.replace(":", ""));
    }

    private byte[] tokenBytes() {
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) token[i];
        return b;
    }

    /** The pairing code both sides derive from six id bytes: AES of the zero-padded bytes under themselves. */
    static byte[] pairCode(byte[] id) {
        try {
            byte[] key = Arrays.copyOf(id, 16);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Arrays.copyOfRange(aes.doFinal(key), 11, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-16 (polynomial 0x1021, start 0) that closes each big-data packet. */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xffff;
    }

    /** A 20-byte frame, as every command and answer of the protocol is. */
    static byte[] frame(int... v) {
        return Arrays.copyOf(raw(v), 20);
    }

    static byte[] raw(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
