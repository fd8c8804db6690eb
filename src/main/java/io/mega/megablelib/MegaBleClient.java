/*
 * Manages one Android BLE GATT link to a ring or EEG device. connect() closes any earlier link and
 * opens GATT with a callback that raises connection priority and starts service discovery. On
 * discovery it resolves characteristics, builds the command and response managers, and enables the
 * data pipes. Incoming characteristic data is routed by UUID to the response manager or to
 * raw-data recorders. Reads, descriptor writes, and successful writes and RSSI reads call
 * mCmdApiManager.commandCompleted() so queued commands advance. startDfu scans for the bootloader
 * and reconnects to it through dfuConnect, which uses its own callback.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.mega.megablelib.model.MegaBleDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MegaBleClient {

	public static final String TAG = "MegaBleClient";
	/**
	 * Name given to the device record by dfuConnect; lowercased it is "dfutarg", which contains
	 * "targ", so the DFU name checks in startDfu and the DFU onServicesDiscovered report
	 * onReadyToDfu.
	 */
	public static final String DFU_NAME = "DfuTarg";

	public Context mContext;
	public MegaCmdApiManager mCmdApiManager;
	/**
	 * Rebuilt by initCurrentDevice on each connect; clearBle only calls clear() on it, so it stays
	 * non-null once a connect has created it.
	 */
	public MegaBleDevice mDevice;
	public MegaBleResponseManager mResponseManager;
	/**
	 * Null when no link is open; clearBle and destroyGatt close it and set it to null, and each
	 * connect or dfuConnect replaces it.
	 */
	public BluetoothGatt mGatt;

	public MegaBleCallback megaBleCallback;

	/**
	 * Filled after service discovery by initCharacteristic and then initCharacteristicEEG; the
	 * second lookup overwrites the first wherever its service is present.
	 */
	public BluetoothGattCharacteristic characteristicIndicate,
	characteristicNotify,
	characteristicRead,
	characteristicWrite,
	characteristicWriteN,
	characteristicLogData;

	/**
	 * Only stores the context and listener; mCmdApiManager stays null until a connection reaches
	 * service discovery, so command methods need that stage first.
	 */
	public MegaBleClient(Context context, MegaBleCallback callback) {
		mContext = context;
		megaBleCallback = callback;
	}

	public void setDebugEnable(boolean enable) {
		MLog.setDebugMode(enable);
	}

	// Connect cmds ring / eeg

	public void connect(String address, String name) {
		// BluetoothAdapter.getRemoteDevice accepts only upper-case hex addresses, so the address
		// is normalised before use.
		address = address.toUpperCase();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			megaBleCallback.onError(-1);
			return;
		}

		// The previous GATT is disconnected and closed first, so its callback stops feeding the
		// fields this client shares across connections.
		clearBle();

		// autoConnect is false, so Android makes one direct attempt; everything after this
		// continues in onConnectionStateChange.
		mGatt = adapter.getRemoteDevice(address).connectGatt(mContext, false, generateBluetoothGattCallback());

		if (mGatt != null) {
			// mDevice is created only after clearBle, so the record describes the new device; this
			// overload stores no advertisement bytes.
			initCurrentDevice(name, address, null);
		}
	}

	/**
	 * Same flow as the two-argument connect, but the advertisement bytes are kept in the device
	 * record.
	 */
	public void connect(String address, String name, byte[] advertise) {
		address = address.toUpperCase();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			megaBleCallback.onError(-1);
			return;
		}

		clearBle();

		mGatt = adapter.getRemoteDevice(address).connectGatt(mContext, false, generateBluetoothGattCallback());
		if (mGatt != null) {
			initCurrentDevice(name, address, advertise);
		}
	}

	/**
	 * A fresh callback is built for every connect; its methods read the client's fields at call
	 * time, so they act on whatever GATT and managers are current.
	 */
	private BluetoothGattCallback generateBluetoothGattCallback() {

		return new BluetoothGattCallback() {
			@Override
			public void onCharacteristicChanged(
					BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				//You can get the byte array with characteristic.getValue()
				despatchResponse(characteristic);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
											 BluetoothGattCharacteristic characteristic,
											 int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					MLog.logDebug(TAG, "onRead GATT_SUCCESS, status: " + status +
							"; -> onRead: " + Arrays.toString(characteristic.getValue()));
				} else {
					MLog.logError(TAG, "onRead Error, status: " + status);
				}

				// The value is read as device info and must hold at least 11 bytes: bytes 0–4 go
				// to setRawHwSwBl and bytes 5–10 to setRawSn. For a 20-byte value, rawSn is
				// value[5..10] and the rest past index 10 is left to nextStepAndParse.
				byte[] value = characteristic.getValue();
				megaBleCallback.onReadSn(value);
				mDevice.setRawSn(new byte[]{value[5], value[6], value[7], value[8], value[9], value[10]});
				mDevice.setRawHwSwBl(new byte[]{value[0], value[1], value[2], value[3], value[4]});
				// A key missing from the parsed map gives a null string, and
				// Boolean.parseBoolean(null) is false, so the flags default to false.
				HashMap<String, String> addtionalInfo = mResponseManager.nextStepAndParse(characteristic);
				mDevice.setOtherInfo(addtionalInfo.get("otherInfo"));
				mDevice.setHwVer(addtionalInfo.get("hwVer"));
				mDevice.setFwVer(addtionalInfo.get("fwVer"));
				mDevice.setBlVer(addtionalInfo.get("blVer"));
				mDevice.setSn(addtionalInfo.get("sn"));
				mDevice.setRunning(Boolean.parseBoolean(addtionalInfo.get("isRunning")));
				mDevice.setI2COk(Boolean.parseBoolean(addtionalInfo.get("i2c")));
				mDevice.setAccOk(Boolean.parseBoolean(addtionalInfo.get("acc")));

				// The listener is called only after every field is set, so it receives a complete
				// record.
				megaBleCallback.onDeviceInfoReceived(mDevice);
				MLog.logDebug(TAG, mDevice.toString());

				// Releases the command queue after every read, whatever the status.
				mCmdApiManager.commandCompleted();
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
											  BluetoothGattCharacteristic characteristic,
											  int status) {
				super.onCharacteristicWrite(gatt, characteristic, status);

				// Only a successful write releases the queue; a failed write is just logged.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mCmdApiManager.commandCompleted();
				} else {
					MLog.logError(TAG, "onWrite Error, status: " + status);
				}
			}

			@Override
			public void onConnectionStateChange(
					BluetoothGatt gatt,
					int status,
					int newState) {

				// Every raw transition reaches the listener before the filtered handling below.
				if (megaBleCallback != null) {
					megaBleCallback.onRawConnectionStateChange(gatt, status, newState);
				}

				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// High priority is requested as soon as the link is up, before services are
					// discovered.
					updateBleConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
					MLog.logDebug(TAG, "Connected to GATT server.");
					MLog.logDebug(TAG, "Attempting to start service discovery:" +
							mGatt.discoverServices());
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// Order matters: the listener is told first, then the loop task stops, then
					// the GATT is released, leaving mGatt null for the next connect.
					MLog.logError(TAG, "Disconnected from GATT server.");

					if (megaBleCallback != null) {
						megaBleCallback.onConnectionStateChange(false, null);
					}

					if (mResponseManager != null) {
						mResponseManager.stopLoopTask();
					}
					clearBle();
					destroyGatt();
				}
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt,
										  BluetoothGattDescriptor descriptor,
										  int status) {
				UUID uuid = descriptor.getCharacteristic().getUuid();
				MLog.logDebug(TAG, "onDescriptorWrite " + uuid + ", status: " + status);

				// Only the descriptor of characteristicNotify triggers onStart, but every
				// descriptor write releases the queue regardless of status.
				if (uuid.equals(characteristicNotify.getUuid())) {
					megaBleCallback.onStart();
				}

				mCmdApiManager.commandCompleted();
			}

			@Override
			public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
				MLog.logDebug(TAG, "MTU=" + mtu);
				super.onMtuChanged(gatt, mtu, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
				super.onReadRemoteRssi(gatt, rssi, status);
				// As with writes, the queue is released only when the RSSI read succeeds.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					MLog.logDebug(TAG, "onReadRemoteRssi " + rssi);
					megaBleCallback.onRssiReceived(rssi);

					mCmdApiManager.commandCompleted();
				} else {
					MLog.logError(TAG, "onReadRemoteRssi Error, status: " + status);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				// On failure nothing further happens: the link stays open without managers or
				// notifications.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					MLog.logDebug(TAG, "onServicesDiscovered GATT_SUCCESS");

					initBleSdk();

				} else {
					MLog.logError(TAG, "onServicesDiscovered Error, status: " + status);
				}
			}
		};
	}

	public  void initSetHeartBeatInterval(int interval) {
		// Applies through the static LoopTaskManager rather than through this client's managers.
		LoopTaskManager.setHeartBeatPeriod(interval);
	}

	public boolean updateBleConnectionPriority(int priority) {
		if (mGatt == null) return false;

		// requestConnectionPriority exists from API 21, so on older systems, or without a GATT,
		// this returns false without sending a request.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
				mGatt.requestConnectionPriority(priority);
	}

	/**
	 * Only requests disconnection; the handle is closed later when the callback sees
	 * STATE_DISCONNECTED.
	 */
	public void disConnect() {
		if (mResponseManager != null) {
			mResponseManager.stopLoopTask();
		}
		if (mGatt != null) {
			mGatt.disconnect();
		}
	}

	/**
	 * Binding calls forward directly to the command manager and so require a completed service
	 * discovery.
	 */
	public void ensureBind(boolean isForceBind) {
		mCmdApiManager.ensureBind(isForceBind);
	}

	public void startWithToken(String blkey, String token) {
		mCmdApiManager.bindWithToken(blkey, token);
	}

	public void startWithMasterToken() {
		mCmdApiManager.bindWithMasterToken();
	}

	public void startWithoutToken(String blkey, String token) {
		mCmdApiManager.bindWithoutToken(blkey, token);
	}

	/**
	 * Lists bonded devices for logging, then disconnects and closes any current GATT and clears
	 * the device record. getDefaultAdapter returns null on hardware without Bluetooth, which the
	 * NullPointerException catch absorbs. With no GATT it returns before clearing mDevice.
	 */
	private void clearBle() {
		try {
			System.out.println("---clearBle()---");

			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

			for (BluetoothDevice device : bondedDevices) {
				System.out.println("device" + device);
			}

			if (mGatt == null) {
				return;
			}

			mGatt.disconnect();
			mGatt.close();
			mGatt = null;

			if (mDevice != null) {
				mDevice.clear();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes without calling disconnect; it is used after the link has already dropped.
	 */
	private void destroyGatt() {
		try {
			if (mGatt != null) {
				mGatt.close();
				mGatt = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void syncData(boolean all) {
		mCmdApiManager.syncMonitorData(all);
	}

	public void toggleMonitor(boolean enable) {
		mCmdApiManager.toggleMonitor(enable);
	}

	public void toggleLive(boolean enable) {
		mCmdApiManager.toggleLiveData(enable);
	}

	public void findMe() {
		mCmdApiManager.findMe();
	}

	/**
	 * Java bytes are signed, so a caller passing a height of 180 supplies (byte)180, stored as
	 * -76; values go through unchanged.
	 */
	public void setUserInfo(byte height, byte weight, byte age, byte sex, byte step) {
		mCmdApiManager.setUserInfo(height, weight, age, sex, step);
	}

	/**
	 * Non-null while fast raw-data recording is on; despatchResponse feeds it log-data
	 * notifications.
	 */
	public MegaRawdataManager rawdataManager;

	/**
	 * The socket is closed and the manager dropped before log notifications are disabled; the
	 * disable command is sent even when recording was already off.
	 */
	public void disableRawdata() {
		MLog.logDebug(TAG, "disableRawdata");
		if (rawdataManager != null) {
			MLog.logDebug(TAG, "收到包数: " + rawdataManager.getCount());

			rawdataManager.closeSocket();
			rawdataManager = null;
		}
		mCmdApiManager.enableLogNotify(false);
	}

	public void enableRawdata(MegaRawdataConfig config) {
		// A second enable while recording returns early, so no second socket is opened and the
		// enable command is not resent.
		if (rawdataManager != null) {
			return;
		}

		MLog.logDebug(TAG, "enableRawdata");
		rawdataManager = new MegaRawdataManager(config);
		// The listener gets the output path before notifications start, so the first packets have
		// a known destination.
		megaBleCallback.onRawdataPath(rawdataManager.getRawDataPath());
		mCmdApiManager.enableLogNotify(true);
	}

	// Rawdata old
	public MegaRawdataManager rawdataManagerOld;

	/**
	 * Enabling is ignored while a recorder exists; disabling always sends the disable command,
	 * with or without a recorder.
	 */
	public void enableRawdataOld(MegaRawdataConfig config, boolean enable) {
		if (enable) {
			if (rawdataManagerOld != null) {
				return;
			}

			rawdataManagerOld = new MegaRawdataManager(config);
			megaBleCallback.onRawdataPath(rawdataManagerOld.getRawDataPath());
			mCmdApiManager.enableRawDataOld(true);
		} else {
			if (rawdataManagerOld != null) {
				MLog.logDebug(TAG, "收到包数: " + rawdataManagerOld.getCount());

				rawdataManagerOld.closeSocket();
				rawdataManagerOld = null;
			}
			mCmdApiManager.enableRawDataOld(false);
		}

	}

	public void getCrashLog() {
		mCmdApiManager.crashLog();
	}

	/**
	 * Replaces the record instead of reusing it, so nothing from a previous device carries over.
	 */
	private void initCurrentDevice(String name, String address, byte[] advertise) {
		mDevice = new MegaBleDevice();
		mDevice.setName(name);
		mDevice.setMac(address);
		mDevice.setAdvertise(advertise);
	}

	/**
	 *  send custom log cmd
	 * @param data
	 */
	public void sendCustomLogCmd(byte[] data) {
		mCmdApiManager.sendCustomLogCmd(data);
	}

	public void sendCustomCmd(byte[] data) {
		mCmdApiManager.sendCustomCmd(data);
	}

	private void initBleSdk() {
		// All six handles are reset first so handles from an earlier device cannot survive a new
		// discovery.
		characteristicIndicate = characteristicNotify = characteristicRead = characteristicWrite = characteristicWriteN = characteristicLogData = null;
		initCharacteristic();
		initCharacteristicEEG();
		// characteristicIndicate is the only required handle. Without it, error 40001 is reported
		// and the link is dropped.
		if (characteristicIndicate != null) {
			initManagers();
			openNotifyPipes();
			megaBleCallback.onConnectionStateChange(true, mDevice);
		} else {
			megaBleCallback.onError(40001);
			disConnect();
			MLog.logError(TAG, "init characteristicIndicate error.");
		}
	}

	/**
	 * Both managers are rebuilt on each discovery around the current GATT and handles. The
	 * response manager receives the command manager, so the command manager must be built first.
	 */
	private void initManagers() {
		mCmdApiManager = new MegaCmdApiManager(mGatt,
				characteristicIndicate,
				characteristicNotify,
				characteristicRead,
				characteristicWrite,
				characteristicWriteN,
				characteristicLogData);

		mResponseManager = new MegaBleResponseManager(mCmdApiManager, megaBleCallback, mDevice);
	}

	private void openNotifyPipes() {
		mCmdApiManager.enableDataPipes(true);
	}

	/**
	 * The field names differ from the UUID constants they take: characteristicIndicate gets
	 * ringReadUuid and characteristicNotify gets ringIndicateUuid, and despatchResponse routes by
	 * these fields.
	 */
	private void initCharacteristic() {
		BluetoothGattService gattService = mGatt.getService(MegaBleConfig.ringServiceUuid);
		//slave, read indicate
		if (gattService != null) {
			characteristicIndicate = gattService.getCharacteristic(MegaBleConfig.ringReadUuid);
			characteristicNotify = gattService.getCharacteristic(MegaBleConfig.ringIndicateUuid);

			characteristicRead = gattService.getCharacteristic(MegaBleConfig.ringControlUuid);

			characteristicWrite = gattService.getCharacteristic(MegaBleConfig.ringWriteUuid);
			characteristicWriteN = gattService.getCharacteristic(MegaBleConfig.ringNotifyUuid);
		} else {
			MLog.logError(TAG, MegaBleConfig.ringServiceUuid.toString() + " gattService is null");
		}

		// The log-data handle is optional and is set only when that service exists.
		BluetoothGattService gattService2 = mGatt.getService(MegaBleConfig.otaServiceUuid);
		if (gattService2 != null) {
			characteristicLogData = gattService2.getCharacteristic(MegaBleConfig.otaDataUuid);
		}
	}

	/**
	 * Runs after the ring lookup, so a device exposing the custom service ends up with its
	 * handles. Here write and indicate share one characteristic, as do notify and
	 * characteristicWriteN.
	 */
	private void initCharacteristicEEG() {
		BluetoothGattService gattService = mGatt.getService(MegaBleConfig.customServiceUuid);
		//slave, read indicate
		if (gattService != null) {
			characteristicIndicate = gattService.getCharacteristic(MegaBleConfig.customWriteUuid);
			characteristicWrite = characteristicIndicate;

			characteristicNotify = gattService.getCharacteristic(MegaBleConfig.customNotifyUuid);
			characteristicWriteN = characteristicNotify;

			characteristicRead = gattService.getCharacteristic(MegaBleConfig.customExtraUuid);
		} else {
			MLog.logError(TAG, MegaBleConfig.customServiceUuid.toString() + " gattService is null");
		}

		BluetoothGattService gattService2 = mGatt.getService(MegaBleConfig.secondServiceUuid);
		if (gattService2 != null) {
			characteristicLogData = gattService2.getCharacteristic(MegaBleConfig.secondNotifyUuid);
		}
	}


	/**
	 * Routes by UUID in a fixed order: indicate, then notify, then log data. A UUID matching none
	 * of them is dropped.
	 */
	private void despatchResponse(BluetoothGattCharacteristic characteristic) {
		UUID uuid = characteristic.getUuid();
		if (uuid.equals(characteristicIndicate.getUuid())) {
			mResponseManager.handleIndicate(characteristic);
		} else if (uuid.equals(characteristicNotify.getUuid())) {

			if (rawdataManagerOld == null) {
				mResponseManager.onNotify(characteristic);
			} else {
				byte[] value = characteristic.getValue();
				Log.d(TAG, "a[0]: " + value[0]);
				// The first byte is compared unsigned. For example, (byte)0xF0 is -16 signed and
				// 240 after & 0xFF, so it matches. Packets with any other first byte are discarded
				// while the old recorder is active.
				if ((value[0] & 0xFF) == 0xf0 || (value[0] & 0xFF) == 0x5b) {
					rawdataManagerOld.addPayload(value);
					megaBleCallback.onRawdataCount(rawdataManagerOld.getCount(),
							rawdataManagerOld.computeDelta(), 0, 0);
				}
			}

		} else if (uuid.equals(characteristicLogData.getUuid())) {
			// Log data always reaches the response manager. While recording, each packet is also
			// stored and sent to the listener twice, once as unsigned ints and once as raw bytes.
			mResponseManager.handleFastBigDataNotify(characteristic);

			if (rawdataManager != null) {
				byte[] value = characteristic.getValue();

				rawdataManager.addPayload(value);
				megaBleCallback.onRawdataCount(rawdataManager.getCount(),
						rawdataManager.computeDelta(), 0, 0);
				megaBleCallback.onRawdataParse(UtilsData.toUnsignedInts(value));
				megaBleCallback.onRawdataParse(value);
			}
		}
	}

	/**
	 * Opens a DFU-only GATT with its own callback and builds no managers, so command methods are
	 * not rebuilt for this link.
	 */
	private void dfuConnect(String address) {
		clearBle();
		final long lastConnectTime = System.currentTimeMillis();
		BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		mGatt = bluetoothDevice.connectGatt(mContext, false, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					MLog.logInfoWarning(TAG, "dfu, Connected to GATT server.");
					// Attempts to discover services after successful connection.
					MLog.logInfoWarning(TAG, "dfu, Attempting to start service discovery:" +
							mGatt.discoverServices());

				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					MLog.logError(TAG, "dfu, Disconnected from GATT server.");
					// A drop within 2000 ms of starting is retried after 1000 ms. For example, a
					// drop at 1500 ms reconnects at about 2500 ms, and each retry restarts the
					// 2000 ms window because dfuConnect takes a new lastConnectTime.
					if (System.currentTimeMillis() - lastConnectTime < 2000L) {
						MLog.logError(TAG, "dfu, but interval < 2000, trying to reconnect " + address);
						Timer t = new Timer();
						t.schedule(new TimerTask() {
							@Override
							public void run() {
								// The one-shot timer cancels itself so its thread ends.
								t.cancel();
								dfuConnect(address);
							}
						}, 1000);
					} else {
						// A later drop is final: everything is released and the listener gets
						// onDfuBleConnectionChange(false).
						clearBle();
						destroyGatt();
						if (mResponseManager != null) {
							mResponseManager.stopLoopTask();
						}
						if (megaBleCallback != null) {
							megaBleCallback.onDfuBleConnectionChange(false, null);
						}
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					MLog.logDebug(TAG, "dfu, onServicesDiscovered GATT_SUCCESS");
					megaBleCallback.onDfuBleConnectionChange(true, mDevice);
					// mDevice was named DFU_NAME by dfuConnect, so this name test decides whether
					// onReadyToDfu follows.
					if (mDevice.getName() != null && mDevice.getName().toLowerCase().contains("targ")) {
						megaBleCallback.onReadyToDfu();
					}
				} else {
					MLog.logError(TAG, "dfu, onServicesDiscovered Error, status: " + status);
				}
			}
		});

		if (mGatt != null) {
			initCurrentDevice(DFU_NAME, address, null);
		}
	}

	/**
	 * Works in stages. If the device already carries a bootloader name, it is ready at once.
	 * Otherwise the DFU command is sent and a 4 s scan looks for the derived or advertised
	 * addresses. Next comes a 4 s scan for any "dfu" name, and finally a direct connect to the
	 * derived address.
	 */
	public void startDfu(final String address) {
		if (mDevice == null) return;

		if (mDevice.getName() != null && mDevice.getName().toLowerCase().contains("targ")) {
			megaBleCallback.onReadyToDfu();
			return;
		}

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			megaBleCallback.onError(-1);
			return;
		}

		mCmdApiManager.startDfu();
		// The expected bootloader address is derived from the current one by
		// UtilsBle.incrementHexSuffix.
		final String backupDfuMac = UtilsBle.incrementHexSuffix(address);
		MLog.logDebug(TAG, "backUpDfuMac: " + backupDfuMac + ", " + MegaBleDevice.AdvMac1 + ", " + MegaBleDevice.AdvMac2);

		final Timer timer = new Timer();
		final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
				String dfuMac = null;
				String deviceMac = bluetoothDevice.getAddress();
				MLog.logInfoWarning(TAG, "dfu scan device name:" + bluetoothDevice.getName() + " mac:" + bluetoothDevice.getAddress());
				// Matches are checked in priority order: the derived address first, then AdvMac1,
				// then AdvMac2.
				if (deviceMac.equals(backupDfuMac)) {
					dfuMac = backupDfuMac;
				} else if (deviceMac.equals(MegaBleDevice.AdvMac1)) {
					dfuMac = MegaBleDevice.AdvMac1;

				} else if (deviceMac.equals(MegaBleDevice.AdvMac2)) {
					dfuMac = MegaBleDevice.AdvMac2;

				}

				if (dfuMac != null) {
					// The timer is cancelled before connecting, so the backup strategy does not
					// also start after a match.
					timer.cancel();
					adapter.stopLeScan(this);
					MLog.logDebug(TAG, "dfuConnect -> " + dfuMac);
					dfuConnect(dfuMac);
				}
			}
		};
		adapter.startLeScan(leScanCallback);

		// Fires only if no match cancelled the timer within 4000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				adapter.stopLeScan(leScanCallback);
				MLog.logDebug(TAG, "dfuConnect(after 4s), no dfu mac matched. execute backup dfu strategy.");
				executeBackUpDfuStrategy(backupDfuMac);
			}
		}, 4000);
	}


	/**
	 * Second fallback stage: a 4 s scan for any device whose name contains "dfu", ignoring case;
	 * "DfuTarg" lowercases to "dfutarg" and matches.
	 */
	private void executeBackUpDfuStrategy(final String backupDfuMac) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final Timer timer = new Timer();

		final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
				if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("dfu")) {
					timer.cancel();
					adapter.stopLeScan(this);
					MLog.logDebug(TAG, "dfuConnect backup -> " + bluetoothDevice.getAddress());
					dfuConnect(bluetoothDevice.getAddress());
				}
			}
		};
		adapter.startLeScan(leScanCallback);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				adapter.stopLeScan(leScanCallback);
				MLog.logDebug(TAG, "dfuConnect(after backUpDfu 4s), no dfu mac matched. execute final mac: " + backupDfuMac);
				// Last resort: connects to the derived address without ever having seen it
				// advertise.
				dfuConnect(backupDfuMac);
			}
		}, 4000);
	}

	public void getV2Mode() {
		mCmdApiManager.getV2Mode();
	}

	/**
	 * The single-argument V2 overloads below all pass mode 0.
	 */
	public void enableV2ModeSpoMonitor(boolean enable) {
		enableV2ModeSpoMonitor(enable, 0);
	}

	public void enableV2ModeSpoMonitor(boolean enable, int mode) {
		mCmdApiManager.enableV2ModeSpoMonitor(enable, mode);
	}

	public void enableV2ModePulse(boolean enable) {
		enableV2ModePulse(enable, 0);
	}

	public void enableV2ModePulse(boolean enable, int mode) {
		mCmdApiManager.enableV2ModePulse(enable, mode);
	}

	public void enableV2ModeEcgBp(boolean enable) {
		enableV2ModeEcgBp(enable, 0);
	}

	public void enableV2ModeEcgBp(boolean enable, int mode) {
		mCmdApiManager.enableV2ModeEcgBp(enable, mode);
	}

	public void enableV2ModeDaily(boolean enable) {
		enableV2ModeDaily(enable, 0);
	}

	public void enableV2ModeDaily(boolean enable, int mode) {
		mCmdApiManager.enableV2ModeDaily(enable, mode);
	}


	public void enableV2ModeSport(boolean enable) {
		enableV2ModeSport(enable, 0);
	}

	public void enableV2ModeSport(boolean enable, int mode) {
		mCmdApiManager.enableV2ModeSport(enable, mode);
	}

	public void enableV2ModeLiveSpo(boolean enable) {
		enableV2ModeLiveSpo(enable, 0);
	}

	public void enableV2ModeLiveSpo(boolean enable, int mode) {
		mCmdApiManager.enableV2ModeLiveSpo(enable, mode);
	}

	public void getV2Batt() {
		mCmdApiManager.getV2Batt();
	}

	public void getV2BootupTime() {
		mCmdApiManager.getV2BootupTime();
	}

	public void getV2PeriodSetting() {
		mCmdApiManager.getV2PeriodSetting();
	}

	public void ensureV2PeriodMonitor(boolean enable) {
		mCmdApiManager.ensureV2PeriodMonitor(enable);
	}

	/**
	 * Both heart-rate limits are passed as plain ints; any range check is left to the command
	 * manager.
	 */
	public void enableV2PeriodMonitor(boolean enable, boolean three, int lowHr, int highHr) {
		mCmdApiManager.enableV2PeriodMonitor(enable, three, lowHr, highHr);
	}

	public void sendHeartBeat() {
		mCmdApiManager.sendHeartBeat();
	}

	public void syncDailyData() {
		mCmdApiManager.syncDailyData();
	}

	public void syncHrvData() {
		mCmdApiManager.syncHrvData();
	}

	public void enableV2HRV(boolean enable) {
		mCmdApiManager.enableV2Hrv(enable);
	}

	public void enableTemp(boolean enable) {
		mCmdApiManager.enableTemp(enable);
	}

	public void enableEcg(boolean enable) {
		mCmdApiManager.enableEcg(enable);
	}

	public void sendV2AppNotifyDfuCmd() {
		mCmdApiManager.sendV2AppNotifyDfuCmd();
	}

	public void enableFastOld(boolean enable) {
		mCmdApiManager.enableFastOld(enable);
	}


	// for mess test //
	public void testBQ25120() {
		mCmdApiManager.testBQ25120();
	}

	public void testPD(boolean isToCharge) {
		mCmdApiManager.testPD(isToCharge);
	}

	public void testCharger(byte status) {
		mCmdApiManager.testCharger(status);
	}

	public void testShutdown() {
		mCmdApiManager.shutdown();
	}

	public void testCurrentIdle(boolean enable) {
		mCmdApiManager.testCurrentIdle(enable);
	}

	public void testReset() {
		mCmdApiManager.reset();
	}

	public void testCPU() {
		mCmdApiManager.testCPU();
	}

	public void testLightLeak() {
		mCmdApiManager.testLightLeak();
	}

	public void testScreen() {
		mCmdApiManager.testScreen();
	}

	public void testHr(byte algo, byte axis) {
		mCmdApiManager.testHr(algo, axis);
	}

	/**
	 * The five-argument overload goes to testHrExtended, not testHr.
	 */
	public void testHr(byte algo, byte axis, byte freq, byte agc, byte gain) {
		mCmdApiManager.testHrExtended(algo, axis, freq, agc, gain);
	}

	public void testGsensor() {
		mCmdApiManager.testGsensor();
	}

	public void testRssi() {
		mCmdApiManager.readRssi();
	}

	public void testOver(int ak) {
		mCmdApiManager.testOver(ak);
	}

	/**
	 * The boolean overload goes to testOverFlag.
	 */
	public void testOver(int ak, boolean enable) {
		mCmdApiManager.testOverFlag(ak, enable);
	}

	public void testAD8232(byte coef, byte rate) {
		mCmdApiManager.testAD8232(coef, rate);
	}

	public void testUpdateSn(String sn) {
		mCmdApiManager.testUpdateSn(sn);
	}

	public void testCopyImage() {
		mCmdApiManager.testCopyImage();
	}

	public void testCoverGlue() {
		mCmdApiManager.testCoverGlue();
	}

	public void testInDeviceForStandByCurrent(boolean isTest, byte h2) {
		mCmdApiManager.testInDeviceForStandbyCurrent(isTest, h2);
	}
	
	
	public void testOutDeviceForStandByCurrent(boolean isTest, byte h2) {
		mCmdApiManager.testOutDeviceForStandbyCurrent(isTest, h2);
	}

	public void testInDeviceForPD(byte h2) {
		mCmdApiManager.testInDeviceForPD(h2);
	}

	public void testInDeviceForPNCurrent(byte portStatus, byte h2) {
		mCmdApiManager.testInDeviceForPNCurrent(portStatus, h2);
	}

	/**
	 * The interval is split over two bytes. For example, 500 is 0x01F4, giving intervalHiByte 0x01
	 * and intervalLowByte (byte)0xF4.
	 */
	public void testInDeviceForLED(boolean isGreen, byte intervalHiByte, byte intervalLowByte) {
		mCmdApiManager.testInDeviceForLED(isGreen, intervalHiByte, intervalLowByte);
	}

	public void testOutDeviceForLED(boolean isGreen, byte intervalHiByte, byte intervalLowByte) {
		mCmdApiManager.testOutDeviceForLED(isGreen, intervalHiByte, intervalLowByte);
	}
	
	public void testOutDeviceForPD(byte h2) {
		mCmdApiManager.testOutDeviceForPD(h2);
	}
	
	public void testOutDeviceForPNCurrent(byte portStatus, byte h2) {
		mCmdApiManager.testOutDeviceForPNCurrent(portStatus, h2);
	}
	
	/**
	 * The rate is forwarded as an int, with no bounds applied here.
	 */
	public void testLargeSmallCurrent(int packetsPerSecond) {
		mCmdApiManager.testLargeSmallCurrent(packetsPerSecond);
	}
}
