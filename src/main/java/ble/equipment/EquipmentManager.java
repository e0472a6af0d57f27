/*
 * Drives one Bluetooth LE device through scanning, connection, command exchange and firmware
 * update, as a process-wide singleton. Scan results that pass a name filter go into two maps, and
 * a connect then runs through the GATT callbacks: service discovery, enabling notifications, an
 * MTU request, and finally startPolling, which starts a watchdog timer and a chain of identity
 * queries. Each request pairs a callback in pendingCallbacks with a frame in pendingCommands. The
 * timer writes the head frame until a reply with the same command code arrives, and
 * processReceiveData then pops both. While otaActive is set, notifications instead feed the
 * C/ACK/NAK state machine in handleOtaResponse.
 */
package ble.equipment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixreno.common.sdk.equipment.BookInfo;
import com.ixreno.common.sdk.equipment.CPConfigInfo;
import com.ixreno.common.sdk.equipment.DeviceInfo;
import com.ixreno.common.sdk.equipment.Equipment;
import com.ixreno.common.sdk.equipment.EquipmentConfig;
import com.ixreno.common.sdk.equipment.EquipmentInfo;
import com.ixreno.common.sdk.equipment.EquipmentState;
import com.ixreno.common.sdk.equipment.log.LogInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.util.BluetoothUtil;
import app.util.DataUtils;
import app.util.Logger;
import app.util.XmodemFrames;

import ble.command.BleCommandBuilder;
import command.ControlCodes;
import ble.command.PacketParser;

import config.VersionConfig;

import callback.ActionCallback;
import callback.BookCallback;
import callback.Callback;
import callback.CodeCallback;
import callback.CpConfigCallback;
import callback.DeviceInfoCallback;
import callback.DeviceParamsCallback;
import callback.EquipmentConfigCallback;
import callback.EquipmentInfoCallback;
import callback.ErrorConfigCallback;
import callback.HistoryCallback;
import callback.LogCallback;
import callback.MaxCurrentCallback;
import callback.ReplyCallback;
import callback.StringsCallback;
import callback.TextCallback;
import callback.ValueCallback;
import callback.ValueMapCallback;
import callback.WifiCallback;

import peripheral.CentralCallback;
import peripheral.GattCallback;
import peripheral.OtaListener;
import peripheral.Peripheral;

/**
 * init must run before the other calls, because every Bluetooth check reads context and
 * getConnectionState reports disconnected while it is null.
 */
public class EquipmentManager {
    /**
     * The one GATT service matched during scanning and discovery, with its notify characteristic,
     * which carries replies, and its write characteristic, which takes commands.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Created lazily by getInstance; the constructor registers this instance's scan and connection
     * callbacks with CentralManager.
     */
    protected static EquipmentManager instance;
    protected Context context;
    private String logTag = "EquipmentManager";
    private Peripheral peripheral = null;

    /**
     * Only startPollTimer reads this, when it schedules the watchdog. sendCommand sets it to
     * 31000, and replies, resets and idle ticks set it to 1000, but a timer that is already
     * running keeps the period it was given.
     */
    private int pollIntervalMs = 2000; // 定时状态请求间隔
    /**
     * When true, watchdog ticks with nothing queued send a state query. startPolling sets it, and
     * setPolling can change it later.
     */
    private boolean polling = false;

    // 连接状态
    private boolean servicesReady = false;
    /**
     * Both characteristics are found in onServicesDiscovered and cleared by resetManager. While
     * either is null, getConnectionState reports disconnected and every request fails before
     * anything is queued.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Progress marker kept by hand: 0 after resetManager, 1 while connectEquipment waits on
     * CentralManager, 2 from onConnected. startScan refuses to run while it is 1, and it is
     * separate from getConnectionState, which looks at the characteristics.
     */
    protected int connectionState;

    /**
     * 已搜索到的设备(address, Equipment)
     */
    protected final ConcurrentHashMap<String, Equipment> equipmentsByAddress = new ConcurrentHashMap<>();

    /**
     * 已搜索到的设备(name, Equipment)
     */
    protected final ConcurrentHashMap<String, Equipment> equipmentsByName = new ConcurrentHashMap<>();
    /**
     * Holds the result of CentralManager.startScan and is cleared by stopScan; startScan does
     * nothing while it is true.
     */
    protected boolean scanning;
    // 待回调队列（命令响应回调）
    private Queue<Callback> pendingCallbacks = new ConcurrentLinkedQueue<>();
    // 待发送命令队列
    private Queue<byte[]> pendingCommands = new ConcurrentLinkedQueue<>();
    /**
     * The callback popped for the latest matched reply or timeout; it is a field so that the
     * default branch of the reply switch can log its class.
     */
    private Callback currentCallback = null; // 当前回调
    /**
     * The last frame written by sendCommand. Its second byte is the command code a reply must
     * carry before it is matched to the head of the queues.
     */
    private byte[] currentCommand = null; // 当前发送的数据

    /**
     * Cleared when sendCommand writes, and set again by any reply reaching processReceiveData, by
     * an idle watchdog tick and on disconnect. This keeps the idle state query from being sent
     * while a written frame still waits for its reply.
     */
    private boolean ready = true; // 准备好可发送
    /**
     * Counts watchdog rewrites of the head command. A processed reply, a timeout drop and
     * resetManager each set it back to 0.
     */
    private int commandRetries = 0; // 命令重试次数
    /**
     * Consecutive failed writes in sendCommand; a successful write clears it.
     */
    private int writeFailCount = 0; // 写失败次数

    EquipmentListener listener = null;
    /**
     * Set once notifications are enabled and again in onMtuChanged; used to report disconnects and
     * to name the device in the startup query chain.
     */
    private Equipment currentEquipment;
    /**
     * mtuRequested is set by requestMtu and gates startPolling in onMtuChanged, while mtuChanged
     * records that polling was started. Both are cleared by resetManager and on disconnect.
     */
    private boolean mtuChanged;
    private boolean mtuRequested;
    /**
     * Name of a device that connectEquipment asked for before a scan had seen it; onDiscovered
     * connects by address as soon as a result with this name is added.
     */
    private String connectingName;
    private Timer pollTimer;

    /**
     * Registers the CentralManager callbacks once. They handle every scan result and link change
     * and start the connection sequence that gattCallback continues.
     */
    protected EquipmentManager() {
        // 设置扫描回调，更新设备列表
        CentralManager.getInstance().setCallback(
                new CentralCallback() {
                    @Override
                    public void onScanStart() {

                    }

                    @Override
                    public void onDiscovered(Peripheral peripheral, int RSSI, byte[] scanRecord) {
                        // 更新蓝牙设备状态到Manager
                        if (peripheral.getName() != null) {
                            Equipment equipment = null;
                            if (!equipmentsByAddress.containsKey(peripheral.getAddress())) {

                                if (peripheral.getName() == null){
                                    return;
                                }

                                String peripheralName = "";
                                if ((peripheral.getName() != null) && !peripheral.getName().equals("")) {
                                    peripheralName = peripheral.getName().toLowerCase();
                                }
                                if (peripheralName.equals("")) {
                                    return;
                                }
                                // Example: a device named EC-12 becomes ec-12 and is kept, while
                                // one named Foo is dropped without being recorded anywhere.
                                if (!peripheralName.startsWith("ew-c") && !peripheralName.startsWith("ec-")) {
                                    return;
                                }
                                equipment = new Equipment();
                                equipment.mPeripheral = peripheral;
                                equipmentsByAddress.put(peripheral.getAddress(), equipment);
                            } else {
                                equipment = equipmentsByAddress.get(peripheral.getAddress());
                                Logger.error(logTag, " %s didDiscover 2 -- ", peripheral.getName());
                            }
                            Logger.error(logTag, "%s  didDiscover ", peripheral.getName());
                            if (equipment != null) {
                                equipment.setRssi(RSSI);
                                // Keyed by the name as advertised, so a second device with the
                                // same name gets its own address entry but is only logged here and
                                // never reported.
                                if (!equipmentsByName.containsKey(peripheral.getName())) {
                                    equipmentsByName.put(peripheral.getName(), equipment);
                                    Logger.error(logTag, "%s  didDiscover mScannedEquipments", peripheral.getName());
                                    if (connectingName != null) {
                                        if (connectingName.equals(peripheral.getName())) {
                                            connectByMac(peripheral.getAddress());
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onEquipmentFound(equipment);
                                        }
                                    }
                                } else {
                                    Logger.error(logTag, "mScannedEquipments.containsKey(peripheral.getName()) " + peripheral.getName());
                                }
                            }
                        }
                    }

                    @Override
                    public void onConnected(Peripheral peripheral) {
                        Equipment equipment = equipmentsByName.get(peripheral.getName());
                        EquipmentManager.this.peripheral = peripheral;
                        connectionState = 2;
                        Logger.error(logTag, "%s bleCentralManagerDidConnectPeripheral", peripheral.getName());
                        if (equipment == null || equipmentsByName.get(peripheral.getName()) == null) {
                            equipment = new Equipment();
                            equipment.mPeripheral = peripheral;
                            equipmentsByName.put(peripheral.getName(), equipment);
                        }
                        Logger.error(logTag, "%s bleCentralManagerDidConnectPeripheral discoverServices", equipment.getPeripheralName());
                        peripheral.setGattCallback(gattCallback);
                        peripheral.discoverServices();
                    }

                    @Override
                    public void onDisconnected(Peripheral peripheral) {
                        // The lookup must come before resetManager, which clears
                        // equipmentsByAddress; in the other order the listener and OTA listener
                        // would never hear of the disconnect.
                        Equipment equipment = equipmentsByAddress.get(peripheral.getAddress());
                        resetManager();
                        // A peripheral whose address was not in the map, such as one connected
                        // without being scanned, produces no notification here.
                        if (equipment != null) {
                            if (listener != null) {
                                currentEquipment = null;
                                mtuChanged = false;
                                mtuRequested = false;
                                listener.onEquipmentDisconnected(equipment);
                            }
                            if (otaListener != null) {
                                otaListener.onError("disconnect");
                            }
                        }
                    }

                    @Override
                    public void onScanStop() {
                        if (listener != null) {
                            listener.onScanFinished();
                        }
                    }
                });
    }

    OtaListener otaListener = null;

    /**
     * Double-checked creation under the class lock. The first call also builds otaHandler with the
     * no-argument Handler constructor, which needs a Looper on the calling thread, so that first
     * call must come from a thread such as the main thread.
     */
    public static EquipmentManager getInstance() {
        if (instance == null) {
            synchronized (EquipmentManager.class) {
                if (instance == null) {
                    instance = new EquipmentManager();
                }
            }
        }
        return instance;
    }

    public void startScan() {

        // Reports error code 1 when Bluetooth is off, and does nothing while a scan runs or a
        // connect is pending. Otherwise resetManager first clears every discovered device, queued
        // command, pending callback and connectingName, and then a scan filtered on SERVICE_UUID
        // starts.
        if (!BluetoothUtil.isBluetoothEnabled(context)) {
            if (listener != null) {
                listener.onErrorCode(1);
            }
            return;
        }

        if (scanning || connectionState == 1) {
            return;
        }
        Log.e(logTag, "--搜索");

        resetManager();

        scanning = CentralManager.getInstance().startScan(new UUID[]{SERVICE_UUID});
    }

    public void stopScan() {
        if (!BluetoothUtil.isBluetoothEnabled(context)) {
            if (listener != null) {
                listener.onErrorCode(1);
            }
            return;
        }
        if (!scanning) {
            return;
        }
        // The flag is cleared before CentralManager is told to stop, so a later startScan is
        // allowed at once.
        scanning = false;
        CentralManager.getInstance().stopScan();
    }

    public void init(Context context) {
        // A null context is rejected here, because the stored context feeds every BluetoothUtil
        // check.
        if(context == null) {
            throw new IllegalArgumentException("applicationContext = null");
        }
        this.context = context;
        CentralManager.getInstance().init(context);

    }

    public void setListener(EquipmentListener listener) {
        this.listener = listener;
    }

    public void connectEquipment(String name, String address) {
        // Error codes go to the listener in a fixed order: 3 for an empty name, 2 for missing
        // permissions, 1 for Bluetooth off. A name not yet scanned starts a scan and leaves the
        // connect to onDiscovered; a known name stops scanning, sets connectionState to 1 and
        // connects.
        if (name == null || name.equals("")) {
            if (listener != null) {
                listener.onErrorCode(3);
            }
            return;
        }

        if (!BluetoothUtil.hasRequiredPermissions(context)) {
            if (listener != null) {
                listener.onErrorCode(2);
            }
            return;
        }

        if (!BluetoothUtil.isBluetoothEnabled(context)) {
            if (listener != null) {
                listener.onErrorCode(1);
            }
            return;
        }
        connectingName = name;
        Logger.error(logTag, "%s connect %s", name, equipmentsByName.size() + " 长度");
        Equipment equipment = equipmentsByName.get(name);
        if (equipment == null || equipment.getPeripheralName() == null) {
            startScan();
            // Set again because startScan runs resetManager, which clears connectingName. Without
            // this line the scan would find the device but never connect to it.
            connectingName = name;
            Logger.error(logTag, "%s connect", name, "，equipment == null ");
            return;
        }
        if (equipment.mPeripheral == null) {
            return;
        }
        // Equipment.reset runs only when the device is not already connected; getConnectionState
        // returns BluetoothGatt constants, where 2 is STATE_CONNECTED.
        if (getConnectionState() != 2) {
            equipment.reset();
        }
        stopScan();
        if (equipment.mPeripheral == null) {
            Logger.error(logTag, "%s connect", "equipment.mPeripheral mull ");
            return;
        }
        connectionState = 1;
        CentralManager.getInstance().connect(equipment.mPeripheral);
    }

    public boolean connectByMac(String mac) {
        // Connects the first scanned entry that has this address and a peripheral, and returns
        // true once the connect is requested. It returns false for a null or unknown address.
        // Unlike connectEquipment, it neither stops scanning nor sets connectionState.
        if (mac == null) return false;
        for (Equipment equipment : getScannedEquipments()) {
            if (equipment.getPeripheralAddress().equals(mac) && equipment.mPeripheral != null) {
                if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
                    equipment.reset();
                }
                Logger.error(logTag, "%s connect", "connectMac");
                CentralManager.getInstance().connect(equipment.mPeripheral);
                return true;
            }
        }
        return false;
    }

    public void disconnectEquipment(Equipment equipment) {
        // Disconnects the peripheral stored by onConnected, whatever equipment is passed in, and
        // does nothing before any connection.
        if (peripheral != null) {
            CentralManager.getInstance().disconnect(peripheral);
        }
    }

    /**
     * 重置设备发现对象
     */
    private void resetManager() {
        // Pending callbacks are discarded without an onFailure call. pollTimer is cancelled but
        // not nulled; startPollTimer replaces it on the next connect.
        Log.e(logTag, "*****  resetManager  *****");
        equipmentsByName.clear();
        equipmentsByAddress.clear();
        pendingCallbacks.clear();
        pendingCommands.clear();
        currentCommand = null;
        notifyCharacteristic = null;
        writeCharacteristic = null;
        ready = true;
        pollIntervalMs = 1000;
        writeFailCount = 0;
        commandRetries = 0;
        mtuChanged = false;
        mtuRequested = false;
        connectingName = null;
        connectionState=0;
        if(pollTimer != null)
        {
            pollTimer.cancel();
        }
    }

    private boolean enqueueCommand(byte[] command) {
        // Only appends the frame; a later watchdog tick writes it. When the device is not
        // connected, it sets ready and reports a disconnect instead of queuing. Callers add the
        // matching callback first, and processReceiveData pops both queues together, so a frame
        // queued without a callback would shift every later reply onto the wrong callback.
        if(getConnectionState() == BluetoothGatt.STATE_CONNECTED)
        {
            if(peripheral != null){
                pendingCommands.add(command);
                Log.e(logTag,"addCommand " +DataUtils.toHexString(command));
            }
        }
        else{
            ready = true;
            if(listener != null) {
                listener.onEquipmentDisconnected(currentEquipment);
            }
        }
        return false;
    }

    private boolean sendCommand(byte[] command) {
        // Writes a frame at once, outside the queue. The watchdog uses it both for the head
        // command, which stays queued until its reply, and for the idle state query. It first
        // sleeps 200 ms on the calling thread, then stores the frame in currentCommand so the
        // reply can be matched.
        if(getConnectionState() == BluetoothGatt.STATE_CONNECTED)
        {
            if(peripheral != null){
                ready = false;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Changes only the period of a timer scheduled after this point; a running
                // watchdog keeps its own period.
                pollIntervalMs = 31000;
                currentCommand = command;
                // 写数值到可写特征
                boolean written = peripheral.write(writeCharacteristic, command);
                // Trace: failures one to six only raise writeFailCount to 6. The seventh
                // consecutive failure sees 6 > 5 and disconnects, then raises the count to 7.
                if(!written)
                {
                    if(writeFailCount>5)
                    {
                        disconnectEquipment(currentEquipment);
                    }
                    writeFailCount++;
                }
                else{
                    writeFailCount = 0;
                }
                return written;
            }
        }
        else{
            ready = true;
            if(listener != null) {
                listener.onEquipmentDisconnected(currentEquipment);
            }
        }
        return false;
    }
    // 分包发送数据
    private void sendPackets(List<byte[]> packets) {

        // Each chunk goes through writeData after a 100 ms sleep on the caller's thread, so five
        // chunks block for about 500 ms. A failed write is only logged inside writeData and is not
        // retried here.
        for (int i = 0; i < packets.size(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeData(packets.get(i));
        }
    }

    public boolean sendTime(long timestamp, ActionCallback callback) {
        String err = "";

        // A zero timestamp fails the callback with an empty message and sends nothing. Otherwise
        // the callback is queued before the frame, the order every request method here follows.
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
        }
        else if(timestamp != 0){
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildTimestampPacket(timestamp);
            return enqueueCommand(bytes);
        }
        callback.onFailure(err);
        return false;
    }

    public boolean sendErrorConfig(Map<Integer, Integer> config, ErrorConfigCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        byte[] bytes = BleCommandBuilder.buildErrorConfigPacket(config);
        // The callback is queued only once a frame exists, so a null frame from the builder fails
        // with an empty message and leaves both queues unchanged.
        if (bytes == null) {
            callback.onFailure(err);
            return false;
        }
        pendingCallbacks.add(callback);
        return enqueueCommand(bytes);
    }

    public boolean sendTimeZone(int zone, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        // The zone value goes to the builder unchecked.
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildTimeZonePacket(zone);
        return enqueueCommand(bytes);
    }

    public boolean requestEquipmentConfig(EquipmentConfigCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildEquipmentConfigQuery();
        return enqueueCommand(bytes);
    }

    public boolean saveEquipmentConfig(EquipmentConfig config, EquipmentConfigCallback callback) {
        String err = "";

        // A null config fails with an empty message. The type, system, nfc and rfid values are
        // passed to the builder as they are.
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
        }
        else if (config != null) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildEquipmentConfigPacket(config.getType(), config.getSystem(), config.getNfc(), config.getRfid());
            return enqueueCommand(bytes);
        }
        callback.onFailure(err);
        return false;
    }

    public boolean requestErrorConfig(ErrorConfigCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildErrorConfigQuery();
        return enqueueCommand(bytes);
    }

    public boolean requestLog(int logId, LogCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        // The logged size already includes the callback just added.
        pendingCallbacks.add(callback);
        Log.e(logTag,"mCallBacks.size() ** " +pendingCallbacks.size() + " requestLog ");
        byte[] bytes = BleCommandBuilder.buildLogQuery(logId);
        return enqueueCommand(bytes);
    }

    /**
     * Sends the same max-current packet as sendMaxCurrent, with arguments 0 and 0 instead of 1 and
     * the value.
     */
    public boolean requestMaxCurrent(MaxCurrentCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildMaxCurrentPacket(0, 0);
        return enqueueCommand(bytes);
    }

    public boolean sendMaxCurrent(int maxCurrent, MaxCurrentCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        // Same builder as requestMaxCurrent, with a first argument of 1 and the requested value.
        byte[] bytes = BleCommandBuilder.buildMaxCurrentPacket(1, maxCurrent);
        return enqueueCommand(bytes);
    }

    public boolean sendUserId(String userId, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }
        if (userId != null && !userId.equals("")) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildUserIdPacket(userId);
            return enqueueCommand(bytes);
        }
        // Reached with an empty message when userId is null or empty.
        callback.onFailure(err);
        return false;
    }

    public boolean sendDeviceServer(String server, DeviceInfoCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }
        // A null or empty server fails with an empty message. The reply reaches onDeviceInfo only
        // if the callback popped for it is a DeviceInfoCallback.
        if (server != null && !server.equals("")) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildServerPacket(server);
            return enqueueCommand(bytes);
        }
        callback.onFailure(err);
        return false;
    }

    public boolean requestWifiSsid(WifiCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildWifiSsidQuery();
        return enqueueCommand(bytes);
    }

    /**
     * Sends the same frame as sendChargingPower(0).
     */
    public boolean startCharging(ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildChargingPowerPacket(0);
            return enqueueCommand(bytes);
    }

    public boolean sendChargingPower(float power, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildChargingPowerPacket(power);
        return enqueueCommand(bytes);
    }

    public boolean unlock(String text, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        // Null or empty text fails with an empty message; otherwise the text goes unchanged to
        // buildUnlockPacket.
        if (text != null && !text.equals("")) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildUnlockPacket(text);
            return enqueueCommand(bytes);
        }
        callback.onFailure(err);
        return false;
    }

    public boolean sendPowerCurve(int start, int end, int length,float[] powers, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        // start, end, length and powers are passed to the builder unchecked.
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildPowerCurvePacket(start,end,length,powers);
        return enqueueCommand(bytes);
    }

    /**
     * Differs from sendPowerCurve only in the packet builder.
     */
    public boolean sendPowerCurveRecord(int start, int end, int length,float[] powers, ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildPowerCurveRecordPacket(start,end,length,powers);
        return enqueueCommand(bytes);
    }

    public boolean requestWifiState(WifiCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildWifiStateQuery();
        return enqueueCommand(bytes);
    }

    public boolean sendWifiCommand(int command, WifiCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildWifiCommandPacket(command);
        return enqueueCommand(bytes);
    }

    /**
     * Runs a three-step chain. The SSID is sent with an SsidCallback; its reply sends the password
     * if one was given, and then sendWifiCommand(1, callback). The caller's callback gets only the
     * last reply or "connect fail".
     */
    public void configureWifi(String ssid, String password, WifiCallback callback) {
        String err = "";

        if (ssid == null || ssid.equals("")) {
            err = "ssid empty";
            callback.onFailure(err);
            return;
        }
        if (callback == null) {
            err = "call empty";
            callback.onFailure(err);
            return;
        }
        sendSsid(ssid, new SsidCallback(this, password, callback));
    }

    /**
     * 设置密码
     *
     * @param psw
     * @param callback
     * @return
     */
    final boolean sendPassword(String psw, WifiCallback callback) {
        // Package-private so that the Wi-Fi callbacks in this package can continue the
        // configureWifi chain. Unlike sendUserId, an empty value fails with a non-empty message.
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        if (psw!=null && !psw.equals("")) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildPasswordPacket(psw);
            return enqueueCommand(bytes);
        }
        err = "ps err";
        callback.onFailure(err);
        return false;
    }

    /**
     * 设置待连接wifi
     *
     * @param ssid
     * @param callback
     * @return
     */
    private boolean sendSsid(String ssid, WifiCallback callback) {
        String err = "";

        // Reached only through configureWifi, which has already rejected an empty SSID before this
        // check.
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        if (ssid != null && !ssid.equals("")) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildSsidPacket(ssid);
            return enqueueCommand(bytes);
        }
        err = "ssid err";
        callback.onFailure(err);
        return false;
    }

    public boolean sendBookInfo(BookInfo info, BookCallback callback) {
        String err = "";

        // A disconnected device fails with "equipment disconnected", while a missing info or
        // missing data list fails with "1".
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
        }
        else if (info != null && info.getBookDataList() != null) {
            pendingCallbacks.add(callback);
            byte[] bytes = BleCommandBuilder.buildBookPacket(info);
            return enqueueCommand(bytes);
        }
        else {
            err = "1";
        }
        callback.onFailure(err);
        return false;
    }

    public boolean requestBookInfo(BookCallback callback) {
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            callback.onFailure("equipment disconnected");
            return false;
        }
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildBookInfoQuery();
        return enqueueCommand(bytes);
    }

    public boolean requestDeviceParams(DeviceParamsCallback callback) {
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            callback.onFailure("equipment disconnected");
            return false;
        }
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildDeviceParamsQuery();
        return enqueueCommand(bytes);
    }

    /**
     * Equipment 数据/状态事件回调
     */
    public interface EquipmentListener {
        /**
         * 发现设备
         *
         * @param equipment
         */
        void onEquipmentFound(Equipment equipment);

        /**
         * 设备连接
         *
         * @param equipment
         */
        void onEquipmentConnected(Equipment equipment);

        /**
         * 设备断开
         *
         * @param equipment
         */
        void onEquipmentDisconnected(Equipment equipment);

        /**
         * 设备事件上报
         *
         * @param state
         */
        void onStateReport(EquipmentState state);

        /**
         * 搜索结束
         */
        void onScanFinished();
        /**
         * 错误码
         * 1 蓝牙未开启，2 权限问题，3 设备名为空
         */
        void onErrorCode(int code);
    }

    /**
     * 获取扫描到的设备集合
     */
    public Collection<Equipment> getScannedEquipments() {
        // A live view of the name map's values. It grows as scans add entries and empties when
        // resetManager runs; connectByMac iterates it.
        return equipmentsByName.values();
    }


    /**
     * 开始OTA升级逻辑
     * @param firmware
     */
    public void startOtaUpdate(String firmware,String firmwareName) {
        // Clears the per-transfer flags and nakCount, reads the firmware blocks and derives
        // progressStep. A missing name or path, an empty block list or a failed header reports
        // onFileError, and otaActive is not set.
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            otaActive = false;
            transferring =  false;
            if(otaListener != null)
             otaListener.onError("DISCONNECTED");
            return;
        }

        firstOtaSent = false;
        transferring = false;
        eotSent = false;
        headerPending = false;
        nakCount = 0;

        // 读取数据
        if (firmware == null || firmware.equals("") || firmwareName == null || firmwareName.equals("")) {
            if(otaListener != null) otaListener.onFileError("FILE_ERROR");
            return;
        }

        otaPackets = XmodemFrames.readPackets(firmware);
        if (otaPackets == null || otaPackets.size() <= 0) {
            if(otaListener != null) otaListener.onFileError("FILE_ERROR");
            return;
        }
        // Example: 200 blocks give a step of 0.5, so after 50 acknowledged blocks onProgress
        // reports floor(25.0) = 25.
        progressStep = 100.0 / otaPackets.size();
        if((firstOtaData = XmodemFrames.buildStartPacket(firmwareName, firmware))==null)
        {
            if(otaListener != null)
               otaListener.onFileError("文件读取失败");
            return;
        }
        // Set before the start code is written, so the device's reply is routed to
        // handleOtaResponse and not to processReceiveData.
        otaActive = true;
        // Sends the start code after 100 ms on a separate timer thread, which then ends; the
        // device's replies then drive handleOtaResponse.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 发送开始升级
                writeData(ControlCodes.start());
                timer.cancel();
            }
        }, 100);
    }

    /**
     * 取消OTA升级逻辑
     */
    public void cancelOta() {
        // The flags are cleared before the abort is written, so otaActive no longer routes later
        // replies to handleOtaResponse. The abort goes straight to the characteristic, not through
        // the command queue.
        otaActive = false;
        transferring = false;
        resendCount = 0;
        sendCount = 0;
        firstOtaSent = false;
        packetIndex = 0;
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            if(otaListener != null)
                otaListener.onError("DISCONNECTED");
            return;
        }
        // 发送中止ota
        writeData(ControlCodes.abort());
    }

    public void writeData(byte[] ota) {
        // Writes straight to the write characteristic, outside the command queue and without
        // sendCommand's 200 ms delay, and replaces a null frame with the end code. When
        // disconnected, it clears the OTA flags and reports DISCONNECTED instead. The write result
        // is only logged.
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            otaActive = false;
            transferring = false;
            resendCount = 0;
            sendCount = 0;
            firstOtaSent = false;
            if(otaListener != null)
                otaListener.onError("DISCONNECTED");
            return;
        }
        if(peripheral != null) {
            if(ota == null) ota = ControlCodes.end();
            boolean written = peripheral.write(writeCharacteristic, ota);
            Logger.error(logTag, "ota send " + "： state = " + String.valueOf(written));
        }
    }

    public void setOtaListener(OtaListener listener) {
        this.otaListener = listener;
    }

    /**
     * 是否正在OTA升级
     */
    public boolean otaActive = false;

    // OTA状态机
    private static final int FIRST_OTA_DATA = 1;
    private static final int SEND_DATA = 2;
    private static final int SEND_DATA_AGAIN = 3;
    /**
     * True from the first ACK until a NAK, ERR, user stop, successful boot, retry abort or cancel;
     * it selects the data-block branches for a C reply.
     */
    private boolean transferring = false;
    /**
     * True after the header is scheduled and until its ACK or a NAK; a C while it is set resends
     * the header.
     */
    private boolean firstOtaSent = false;
    /**
     * Set when EOT follows the last block. While it is set, no further chunks are sent until a
     * resend or a new update clears it.
     */
    private boolean eotSent = false;
    private boolean headerPending = false; // header发送后等待C，再发送数据包
    /**
     * Header built by XmodemFrames.buildStartPacket from the name and path; written on the first C
     * and on header resends.
     */
    private byte[] firstOtaData;
    /**
     * The block at packetIndex, split by DataUtils.splitIntoChunks240, kept so that
     * SEND_DATA_AGAIN can resend the whole block.
     */
    private List<byte[]> currentPackets;
    private boolean sendingPackets = false;
    /**
     * Raised by each SEND_DATA_AGAIN and cleared by every ACK.
     */
    private int resendCount = 0;
    /**
     * Chunk index read only by the SEND_DATA branch; set back to 0 whenever a block is prepared or
     * resent.
     */
    private int sendCount;
    /**
     * Set to 0 on the first C and raised by each ACK that prepares something. At an ACK, a value k
     * below the block count prepares block k, and a value equal to the count writes EOT; after EOT
     * it equals the count plus one.
     */
    private int packetIndex;
    /**
     * Blocks read by XmodemFrames.readPackets. Their count fixes progressStep and the point at
     * which EOT is written.
     */
    private List<byte[]> otaPackets;
    private double progressStep;
    /**
     * Checked before it is incremented and cleared when an update starts. The first five NAKs are
     * answered with EOT, and the sixth ends the update, telling a listener "Loss of communication".
     */
    private int nakCount = 0;

    /**
     * Runs the delayed OTA writes on the Looper of the thread that built this manager.
     * FIRST_OTA_DATA writes the header, SEND_DATA writes one chunk and reports progress, and
     * SEND_DATA_AGAIN counts a resend and restarts the header or the current block.
     */
    @SuppressLint("HandlerLeak")
    Handler otaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIRST_OTA_DATA:
                    writeData(firstOtaData);
                    Logger.error(logTag, "OTA======== FIRST_OTA_DATA: " + sendCount);
                    break;
                case SEND_DATA:
                    if (currentPackets != null && sendCount < currentPackets.size()) {
                        writeData(currentPackets.get(sendCount));
                        Logger.error(logTag, "===send==" + sendCount);
                    }
                    int progress = (int) Math.floor(progressStep * packetIndex);
                    OtaListener listener = otaListener;
                    if (listener != null) listener.onProgress(progress);
                    break;
                case SEND_DATA_AGAIN:
                    // Resetting sendCount and clearing eotSent lets the whole block go out again
                    // from its first chunk.
                    sendCount = 0;
                    resendCount++;
                    // firstOtaSent and transferring are never set together: the first C sets
                    // firstOtaSent only while transferring is false, and an ACK clears
                    // firstOtaSent when it sets transferring. So at most one of these two resends
                    // runs.
                    if(firstOtaSent) writeData(firstOtaData);
                    if(transferring) {
                        sendingPackets = true;
                        eotSent = false;
                        if (currentPackets != null) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendPackets(currentPackets);
                        }
                    }
            }
        }
    };

    /**
     *  处理指令返回
     * @param data
     */
    private void handleOtaResponse(byte[] data) {
        // In a normal run, the start code draws a C, which sends the header. The header's ACK
        // prepares block 0 but holds it, and the next C sends it. Each further ACK sends the next
        // block, the ACK after the last block writes EOT, a later C writes the end code, and
        // [BOOT:OK] reports success.
        if (data == null) return;
        String reply = ControlCodes.decode(data);
        // resendCount counts the resends since the last acknowledged block.
        if(reply.equals("ACK")) {
            resendCount = 0;
        }
        switch (reply) {
            case "C":
                // 发送起始包
                if (otaActive && !firstOtaSent  && !transferring) {
                    packetIndex = 0;
                    firstOtaSent = true;
                    sendCount = 0;
                    otaHandler.sendEmptyMessageDelayed(FIRST_OTA_DATA, 100);
                    Logger.error("OTA", "==== FIRST_OTA_DATA =====");
                    return;
                }

                // header后C：发送所有数据包
                if (headerPending) {
                    if (sendingPackets && !eotSent) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendPackets(currentPackets);
                    }
                    headerPending = false;
                    return;
                }

                // 发送结束包
                if(transferring && packetIndex == otaPackets.size()+1) {
                    byte[] eot = ControlCodes.end();
                    writeData(eot);
                    return;
                }
                Logger.error("OTA", "重发数据包,MAX_SEND_COUNT="+resendCount);

                // Trace: starting from an ACK, each retry C schedules a resend that raises
                // resendCount by one. The tenth such C without an ACK sees 9 > 8 and aborts after
                // nine resends.
                if(resendCount > 8){
                    OtaListener otaListenerError = otaListener;
                    if(otaListenerError != null) {
                        otaListener.onError("retry count limit");
                    }
                    // 发送放弃命令
                    writeData(ControlCodes.abort());
                    otaActive = false;
                    transferring = false;
                    resendCount = 0;
                    sendCount = 0;
                }

                // Any other C means the current block or header was not taken, so it is resent
                // after 100 ms. A C with neither flag set is ignored.
                if (transferring) {
                    otaHandler.sendEmptyMessageDelayed(SEND_DATA_AGAIN, 100);
                    break;
                }


                if (firstOtaSent) {
                    otaHandler.sendEmptyMessageDelayed(SEND_DATA_AGAIN, 100);
                    Logger.error("OTA", "==== SEND_DATA_AGAIN =====");
                    break;
                }

                break;
            case "ACK":
                // 发送文件数据

                Log.e("OTA", "==执行ACK成功==" +packetIndex +",===totoalData==" + otaPackets.size());
                // The ACK at packetIndex 0 acknowledges the header, so block 0 is only prepared
                // here and headerPending holds it until the next C.
                if (!headerPending && packetIndex == 0) {
                    headerPending = true;
                }
                transferring = true;
                firstOtaSent = false;
                if (packetIndex < otaPackets.size()) {
                    sendCount = 0;
                    currentPackets = DataUtils.splitIntoChunks240(otaPackets.get(packetIndex));
                    String hexString = DataUtils.toHexString(currentPackets.get(0));
                    Logger.error(logTag, "OTA======== KEY_ACK=====sendCount: " + sendCount);
                    sendingPackets = true;
                    // 通知进度
                    int progress = (int) Math.floor(progressStep * packetIndex);
                    OtaListener listener = otaListener;
                    if (listener != null) listener.onProgress(progress);

                    // Every later block is sent straight from this ACK. That blocks the
                    // notification thread for 100 ms, plus 100 ms per chunk in sendPackets.
                    if (!headerPending && sendingPackets && !eotSent) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendPackets(currentPackets);
                    }
                } else if (packetIndex == otaPackets.size()) {
                    sendingPackets = false;
                    eotSent = true;
                    writeData(ControlCodes.eot());
                    Logger.error("OTA", "发送EOT");
                } else {
                    // Later ACKs are ignored, and packetIndex stays at the count plus one.
                    break;
                }
                packetIndex++;
                break;
            case "NAK":
                // A NAK cancels both the header phase and the data phase; the nakCount check below
                // then decides between answering with EOT and ending the update.
                if (transferring) {
                    transferring = false;
                }
                if (firstOtaSent) {
                    firstOtaSent = false;
                }

                if(nakCount >= 5) {
                    otaActive = false;
                    if(otaListener != null)
                        otaListener.onError("Loss of communication");
                    return;
                }

                nakCount++;
                writeData(ControlCodes.eot());

                break;
            case "ERR":
                // The update ends: the listener hears "ota error", replies stop being routed here
                // by otaActive, and the abort code is written back.
                OtaListener listener = otaListener;
                if(listener != null) listener.onError("ota error");
                otaActive = false;
                transferring = false;
                // 发送中止ota
                writeData(ControlCodes.abort());
                break;
            case "USER STOP":
                // A stop from the device side: the flags are cleared and the listener is told, but
                // no abort is written back.
                otaActive = false;
                transferring = false;
                OtaListener listener1 = otaListener;
                if(listener1 != null) listener1.onError("ota error");

                break;
            case "[BOOT:OK]":
                OtaListener listener2 = otaListener;
                if(listener2 != null) listener2.onSuccess();
                otaActive = false;
                transferring = false;
                break;
            default:
                break;
        }
    }

    public boolean requestMtu(int mtu) {
        // The request is marked before it is made, because onMtuChanged starts polling only when
        // mtuRequested is set. Returns false when there is no peripheral.
        if (peripheral != null) {
            mtuRequested = true;
            return peripheral.requestMtu(mtu);
        }
        return false;
    }

    /**
     * 设置是否定时获取数据
     * @param polling
     */
    public void setPolling(boolean polling) {
        // Only decides whether idle watchdog ticks send the state query; it neither starts nor
        // stops the timer.
        this.polling = polling;
    }

    private void processReceiveData(byte[] data) {
        // Parses a reply frame laid out as 0xa1, command code, payload length, then payload. Any
        // notification that reaches here, even a malformed one, first marks the link ready and
        // resets the interval value to 1000.
        ready = true;
        pollIntervalMs = 1000;

        // Frames of five bytes or fewer are dropped, so any kept frame has at least six bytes and
        // data[3] to data[5] can be read.
        if (data.length <= 5) return; // 剔除无效命令

        if (DataUtils.toUnsigned(data[0]) != 0xa1) {
            Log.e(logTag, " processReceiveData 收到错误指令 ****** " + DataUtils.toHexString(data) + " ****** ");
            return;
        }
        if(currentCommand == null)
        {
            Logger.error(logTag, "mCurrentData发送的数据为null");
        }

        if(currentCommand != null && DataUtils.toUnsigned(data[1]) != DataUtils.toUnsigned(currentCommand[1])){
            Log.e("ble-sdk", "   收到的    ******  " + DataUtils.toHexString(data) + " ****** ");
            Log.e("ble-sdk", "   发送的    ******  " + DataUtils.toHexString(currentCommand) + " ****** ");
        }

        int dataLength = DataUtils.toUnsigned(data[2]);
        // Example: a 9-byte frame allows a length byte of at most 6, and a length byte of 7 fails
        // 7 > 6 and is dropped. Bytes after the stated length are ignored.
        if (dataLength > data.length - 3) {
            Log.e(logTag, " processReceiveData 数据长度错误 ****** " + DataUtils.toHexString(data) + " ****** ");
            return;
        }
        byte[] key = DataUtils.copyBytes(data, 3, dataLength);
        // Code 0x06 is a state report sent by the device on its own. It touches neither queue nor
        // currentCommand, and VersionConfig.version, set from the firmware info at connect time,
        // chooses the full or the short layout.
        if(DataUtils.toUnsigned(data[1])==0x06)
        {
            EquipmentState deviceInfo ;
            if(VersionConfig.version >= VersionConfig.stateVersion)
                deviceInfo = PacketParser.parseState(DataUtils.copyBytes(data, 3, dataLength));
            else
                deviceInfo = PacketParser.parseShortState(DataUtils.copyBytes(data, 3, dataLength));
            if(listener!=null)
                listener.onStateReport(deviceInfo);
        }else if (currentCommand != null && DataUtils.toUnsigned(data[1]) == DataUtils.toUnsigned(currentCommand[1])) {
            Log.e(logTag, "mCallBacks.size() ## " + pendingCallbacks.size()+",发送指令 mSendData.size() ## " + pendingCommands.size());

            // The callback and command are popped even when the callback's type does not match the
            // branch below. In that case the reply is consumed and no callback method runs.
            currentCallback = pendingCallbacks.poll();
            pendingCommands.poll();
            switch (DataUtils.toUnsigned(data[1])) {
                case 0x00:
                    if (currentCallback instanceof EquipmentInfoCallback) {
                        EquipmentInfo equipment = PacketParser.parseEquipmentId(key);
                        ((EquipmentInfoCallback) currentCallback).onEquipmentInfo(equipment);
                    }
                    break;
                case 0x01:
                    if (currentCallback instanceof EquipmentInfoCallback) {
                        EquipmentInfo equipment = PacketParser.parseEquipmentNumber(key);
                        ((EquipmentInfoCallback) currentCallback).onEquipmentInfo(equipment);
                    }
                    break;
                case 0x02:
                    if (currentCallback instanceof EquipmentInfoCallback) {
                        EquipmentInfo equipment = PacketParser.parseEquipmentInfo(key);
                        ((EquipmentInfoCallback) currentCallback).onEquipmentInfo(equipment);
                    }
                    break;
                // These codes share a plain acknowledgement: an ActionCallback gets onSuccess
                // without the payload being read.
                case 0x0B:
                case 0x0C:
                case 0x03:
                    if (currentCallback instanceof ActionCallback) {
                        ((ActionCallback) currentCallback).onSuccess();
                    }
                    break;
                case 0x0D:
                    if (currentCallback instanceof DeviceInfoCallback) {
                        DeviceInfo device = PacketParser.parseDeviceInfo(key);
                        ((DeviceInfoCallback) currentCallback).onDeviceInfo(device);
                    }
                    break;
                case 0x0E:
                    if (currentCallback instanceof DeviceInfoCallback) {
                        DeviceInfo device = PacketParser.parseDeviceServer(key);
                        ((DeviceInfoCallback) currentCallback).onDeviceInfo(device);
                    }
                    break;
                case 0x0F:
                    if (currentCallback instanceof DeviceParamsCallback) {
                        byte[] paramValue;
                        // A frame of exactly 10 bytes hands the parser the five bytes from index
                        // 3, whatever the length byte says; any other frame uses the stated
                        // payload.
                        if(data.length==10)
                            paramValue = DataUtils.copyBytes(data, 3, 5);
                        else
                            paramValue = key;
                        ((DeviceParamsCallback) currentCallback).onDeviceParams(PacketParser.parseDeviceParams(paramValue));
                    }
                    break;
                case 0x10:
                    if (currentCallback instanceof ErrorConfigCallback) {
                        Map<Integer, Integer> map;
                        // On newer firmware, key[1] is a status byte that must be 1, and the
                        // parser then gets the payload without its first byte, starting at that
                        // status byte. Older firmware parses the whole payload.
                        if(VersionConfig.version >= VersionConfig.minVersion){
                            if(key.length < 2 || DataUtils.toUnsigned(key[1])!=1){
                                currentCallback.onFailure("0");
                                break;
                            }
                            map = PacketParser.parseBitFlags(DataUtils.copyBytes(key, 1, dataLength - 1));
                        }else{
                            map = PacketParser.parseBitFlags(key);
                        }
                        ((ErrorConfigCallback) currentCallback).onErrorConfig(map);
                    }
                    break;
                case 0x11:
                    if (currentCallback instanceof CpConfigCallback) {
                        CPConfigInfo device;
                        // Same status rule as code 0x10.
                        if(VersionConfig.version >= VersionConfig.minVersion){
                            if(key.length < 2 || DataUtils.toUnsigned(key[1])!=1){
                                currentCallback.onFailure("0");
                                break;
                            }
                            device = PacketParser.parseCpConfig(DataUtils.copyBytes(key, 1, dataLength - 1));
                        }else {
                            device = PacketParser.parseCpConfig(key);
                        }
                        ((CpConfigCallback) currentCallback).onCpConfig(device);
                    }
                    break;
                case 0x04:
                    if (currentCallback instanceof EquipmentConfigCallback) {
                        EquipmentConfig equipment;
                        if(VersionConfig.version >= VersionConfig.minVersion){
                            if(key.length < 2 || key[1]!=1){
                                ((EquipmentConfigCallback) currentCallback).onFailure("0");
                                // Unlike the other status checks, this one returns instead of
                                // breaking, so commandRetries is not reset for this reply.
                                return;
                            }
                            equipment = PacketParser.parseEquipmentConfig(DataUtils.copyBytes(key, 1, key.length - 1));
                        }else {
                            equipment = PacketParser.parseEquipmentConfig(key);
                        }
                        ((EquipmentConfigCallback) currentCallback).onEquipmentConfig(equipment);
                    }
                    break;
                case 0x05:
                    // A ValueCallback gets the third payload byte, which needs at least three
                    // bytes, and an ActionCallback is judged by checkCommandStatus. A callback
                    // implementing both gets both calls.
                    if(currentCallback instanceof ValueCallback){
                        if(key.length>2)
                            ((ValueCallback) currentCallback).onValue(key[2]);
                        else
                            ((ValueCallback) currentCallback).onFailure("command err");
                    }
                    if(currentCallback instanceof ActionCallback){
                        checkCommandStatus(key, (ActionCallback) currentCallback);
                    }
                    break;
                case 0x08:
                    if (currentCallback instanceof WifiCallback) {
                        // A first payload byte of 4 marks an SSID. The text starts at data index
                        // 4, right after that marker, and is cut to min(dataLength, data.length -
                        // 4): a 12-byte frame with length byte 9 gives min(9, 8) = 8 bytes,
                        // indices 4 to 11. Other payloads go to dispatchSetResult.
                        if(key.length > 0 && key[0] == 4)
                            ((WifiCallback) currentCallback).onSsid(DataUtils.bytesToString(DataUtils.copyBytes(data, 4, Math.min(dataLength, data.length - 4))));
                        else
                            dispatchSetResult(key,(WifiCallback) currentCallback);
                    }
                    break;
                // Code 0x09 is consumed without calling its callback.
                case 0x09:
                    break;
                case 0x0A:
                    if(currentCallback instanceof TextCallback){
                        PacketParser.parseText(key, (TextCallback)currentCallback);
                    }
                    break;
                case 0x15:
                    if (currentCallback instanceof StringsCallback) {

                        PacketParser.parseStrings(key, (StringsCallback)currentCallback);
                    }
                    break;
                case 0x19:
                    if (currentCallback instanceof LogCallback) {
                        // A status byte of 1 gives the fixed LogInfo(0, 6, ""), and anything else
                        // fails with "1".
                        if(key.length > 1 && DataUtils.toUnsigned(key[1])==1)
                        ((LogCallback) currentCallback).onLog(new LogInfo(0,6,""));
                        else
                        currentCallback.onFailure("1");
                    }
                    break;
                case 0x18:
                    if (currentCallback instanceof LogCallback) {
                        PacketParser.parseLog(key, (LogCallback)currentCallback);
                    }
                    break;
                case 0x17:
                    if (currentCallback instanceof MaxCurrentCallback) {
                        // Needs three payload bytes and a non-zero status at key[1]. The limit is
                        // key[2] read unsigned, so 0xA0 becomes 160.
                        if(key.length < 3 || DataUtils.toUnsigned(key[1])==0){
                            currentCallback.onFailure("");
                        }else{
                            ((MaxCurrentCallback) currentCallback).onMaxCurrent(DataUtils.toUnsigned(key[2]));
                        }
                    }
                    break;
                case 0x16:
                    if (currentCallback instanceof ValueMapCallback) {

                        Map<Integer, Integer> map;
                        if(VersionConfig.version >= VersionConfig.minVersion){
                            if(key.length < 2 || DataUtils.toUnsigned(key[1])!=1){
                                currentCallback.onFailure("0");
                                break;
                            }

                            map = PacketParser.parseBitFlags(DataUtils.copyBytes(key, 1, dataLength - 1));
                        }else {
                            map = PacketParser.parseBitFlagsAlt(key);
                        }
                        ((ValueMapCallback) currentCallback).onValueMap(map);
                    }
                    break;
                case 0x1a:
                    if (currentCallback instanceof HistoryCallback) {
                        PacketParser.parseDeviceHistory(key,(HistoryCallback)currentCallback);
                    }
                    break;
                case 0x14:
                    if (currentCallback instanceof ReplyCallback) {
                        PacketParser.parseReply(key,(ReplyCallback)currentCallback);
                    }
                    break;
                case 0x13:
                    if (currentCallback instanceof CodeCallback) {
                        // data[3] is the first payload byte. A value of 1 means one code in
                        // data[4], 2 means two codes in data[4] and data[5], and any other value
                        // leaves parsing to PacketParser.parseCode. The six-byte minimum above
                        // guarantees data[5] exists.
                        switch (DataUtils.toByte(data[3])){
                            case 1:
                                ((CodeCallback) currentCallback).onCode(DataUtils.toByte(data[4]));
                                break;
                            case 2:
                                ((CodeCallback) currentCallback).onCodes(DataUtils.toByte(data[4]),DataUtils.toByte(data[5]));
                                break;
                            default:
                                PacketParser.parseCode(key,(CodeCallback)currentCallback);
                        }
                    }
                    break;

                case 0x1B:
                    if (currentCallback instanceof BookCallback) {
                        PacketParser.parseBookInfo(key,(BookCallback)currentCallback);
                    }
                    break;
                // Unhandled codes still consume the head callback and command, and are only
                // logged.
                default:
                    Logger.error(logTag, "mCurrentCallBack name" + currentCallback.getClass().getName());

            }
        }
        // Every frame that passes the header checks, whether matched, unmatched or a state report,
        // clears the retry count of the head command.
        commandRetries = 0;

    }

    /**
     * On newer firmware, a present status byte other than 1 fails with "0". Otherwise the first
     * byte must be 0, 1, 2, 4, 5 or 10 to 13 for onSuccess. Any other value, or an empty payload,
     * calls nothing: a payload of [3, 1] leaves the callback unanswered.
     */
    private void checkCommandStatus(byte[] data, ActionCallback callback){
        if(VersionConfig.version >= VersionConfig.minVersion && data.length >= 2
                && DataUtils.toUnsigned(data[1]) != 1) {
            callback.onFailure("0");
            return;
        }
        if (data.length == 0) {
            return;
        }

        int value = DataUtils.toUnsigned(data[0]);
        switch (value){
            case 1:
            case 2:
            case 0:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:callback.onSuccess();break;
        }
    }

    /**
     * Maps the first payload byte to a WifiCallback call. Values 1, 2, 3 and 5 go to onState as
     * they are, 0 reports the second byte as the state when there is one, and 4 passes the whole
     * payload, marker included, to onSsid. Other values and an empty payload call nothing.
     */
    private void dispatchSetResult(byte[] data,WifiCallback callback){
        if (data.length == 0) {
            return;
        }
        int value = DataUtils.toUnsigned(data[0]);
        switch (value){
            case 1:
            case 2:
            case 3: callback.onState(DataUtils.toUnsigned(data[0]));break;
            case 4:
                callback.onSsid(DataUtils.bytesToString(data));
                break;
            case 5:callback.onState(DataUtils.toUnsigned(data[0]));break;
            case 0:
                if (data.length > 1) {
                    callback.onState(DataUtils.toUnsigned(data[1]));
                }
                break;
        }
    }

    // 定时轮询任务
    private class ConnectionWatchdogTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread each period. With Bluetooth off, it marks the current
            // peripheral disconnected and runs resetManager, which cancels this timer from inside
            // its own task; Timer lets this run finish and schedules no more.
            if (!BluetoothUtil.isBluetoothEnabled(context)) {
                Logger.error(logTag, "Phone Bluetooth not enabled");
                if(currentEquipment != null && getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
                    currentEquipment.mPeripheral.setConnectionState(0);
                }
                resetManager();
                return;
            }
            // Idle path: nothing queued, no reply awaited, connected and no OTA. The state query
            // is written directly and, since it is not queued, has no callback; returning keeps
            // each tick to a single write.
            if (pendingCommands.size() == 0
                    && ready
                    && getConnectionState() == BluetoothGatt.STATE_CONNECTED
                && !otaActive
            ) {

                if (polling) {
                    byte[] bytes = BleCommandBuilder.buildStateQuery();
                    sendCommand(bytes);
                    return;
                }
            }
            if (getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                if (pendingCommands.size() > 0) {
                    // After 15 unanswered writes, the head command and its callback are dropped,
                    // and the next command starts its own count. Example: with a 1000 ms period
                    // that takes about 15 s.
                    if (commandRetries >= 15) {
                        currentCallback = pendingCallbacks.remove();
                        pendingCommands.remove();
                        commandRetries = 0;
                        if(currentCallback!=null)
                            currentCallback.onFailure("time out");
                        return;
                    }
                    // The head is peeked, not removed. It leaves the queue only when
                    // processReceiveData matches its reply or the timeout above drops it.
                    if (pendingCommands.size() > 0) {
                        sendCommand(pendingCommands.peek());
                        commandRetries++;
                    }
                    if (pendingCommands.size() != 0) {
                        return;
                    }
                }
                // Reached when connected with an empty queue, for example with polling off; ready
                // is restored so a later idle tick can poll.
                ready = true;
                pollIntervalMs = 1000;
            }
        }
    }


    // GATT 回调
    GattCallback gattCallback =  new GattCallback() {

        @Override
        public void onDescriptorWrite(Peripheral p, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write retries enabling notifications, with no limit on attempts.
            // Success with both characteristics present sets servicesReady, which lets
            // getConnectionState report connected, and then requests an MTU of 247 when the device
            // has a name-map entry.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // 注册notification失败
                if (notifyCharacteristic != null) {
                    p.setNotify(notifyCharacteristic, true);
                    return;
                }
            } else if (notifyCharacteristic != null && writeCharacteristic != null) {
                servicesReady = true;
                Equipment equipment = equipmentsByName.get(p.getName());
                if (equipment != null) {
                    Log.e(logTag, "equipment --   *** ");
                    currentEquipment = equipment;
                    peripheral = p;
                    if (!mtuChanged) {
                        Log.e(logTag, "改变MTU");
                    }
                    requestMtu(247);
                }
            }
            Log.e(logTag, "发现服务");
        }


        @Override
        public void onMtuChanged(Peripheral p, int mtu, int status) {
            // The status is not checked. The method makes sure a name-map entry exists, and starts
            // polling only when requestMtu set mtuRequested and a listener is registered; without
            // a listener, the link is never polled or announced as connected.
            Logger.error(logTag, "%s peripheralDidMtuChange %s", p.getName(), mtu);
                if(currentEquipment == null || equipmentsByName.get(p.getName()) ==null) {
                    currentEquipment = new Equipment();
                    currentEquipment.mPeripheral = p;
                    equipmentsByName.put(p.getName(),currentEquipment);
                }
                currentEquipment = equipmentsByName.get(p.getName());
                if(listener != null && currentEquipment!=null && mtuRequested) {
                    // 触发通知
                    mtuChanged = true;
                    // 开始轮询
                    startPolling();
                }
        }

        @Override
        public void onCharacteristicRead(Peripheral p, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onReadRemoteRssi(Peripheral p, int rssi, int status) {
            Logger.error(logTag, "%s found peripheralDidReadRSSI : ", rssi);
        }

        @Override
        public void onServicesDiscovered(Peripheral p, BluetoothGattService[] services, int status) {
            // 没有发现服务
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // 重新搜索服务
                p.discoverServices();
                return;
            }

            // 发现服务
            for (BluetoothGattService service : services) {
                if (!service.getUuid().equals(SERVICE_UUID)) {
                    continue;
                }

                // 搜索特征值
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    UUID uuid = characteristic.getUuid();
                    int properties = characteristic.getProperties();
                    if (uuid.equals(NOTIFY_UUID) && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {//通知的特征值
                        Logger.error(logTag, "%s found NotifyCharacteristic", p.getName() + uuid);
                        notifyCharacteristic = characteristic;
                    } else if (uuid.equals(WRITE_UUID) && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {//写的特征值
                        Logger.error(logTag, "%s found WriteCharacteristic", p.getName() + uuid);
                        writeCharacteristic = characteristic;
                    }
                }
                break;
            }

            if (notifyCharacteristic == null || writeCharacteristic == null) {
                Logger.debug(logTag, "%s Characteristic is null", p.getName());
                Equipment equipment = equipmentsByAddress.get(p.getAddress());
                if (equipment != null) {
                    disconnectEquipment(equipment);
                }
                return;
            }

            if (notifyCharacteristic != null) {
                Logger.debug(logTag, "%s setNotifyValueForCharacteristic",  p.getName());
                p.setNotify(notifyCharacteristic, true);
            }
        }

        @Override
        public void onCharacteristicWrite(Peripheral p, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(Peripheral p, BluetoothGattCharacteristic characteristic, byte[] recData) {
            // While otaActive is set, notifications go to handleOtaResponse; other notifications
            // are parsed as command replies. Only this routing decision is made under the
            // manager's lock, and processReceiveData runs outside it.
            synchronized (EquipmentManager.this) {

                Log.e("ble-sdk", " 收到指令 ****** " + DataUtils.toHexString(recData) + " ****** ");
                String status = ControlCodes.decode(recData);
                if(status == "C" | otaActive)
                {
                    handleOtaResponse(recData);
                    return;
                }

            }
            processReceiveData(recData);
        }

    };

    private void startPollTimer() {
        // Replaces any running watchdog. The first tick comes 2000 ms later, and the period is
        // pollIntervalMs as read now: 1000 after a reset gives ticks at 2 s, 3 s, 4 s and so on.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollTimer = new Timer();
        pollTimer.schedule(new ConnectionWatchdogTask(), 2000, pollIntervalMs);
    }

    // 开始轮询的方法
    private void startPolling() {
        // The watchdog starts before anything is queued, since only its ticks write queued frames.
        // Three queries then run in order, each queued from the previous reply: the ID, then the
        // number, after which onEquipmentConnected fires, then the firmware info. Its main-control
        // version becomes VersionConfig.version and picks the reply layouts, and a failed ID or
        // number query disconnects.
        polling = true;
        startPollTimer();
        requestEquipmentId(new EquipmentInfoCallback() {
            @Override
            public void onFailure(String reason) {
                Log.e(logTag, "获取id失败：" + currentEquipment.getPeripheralName());
                disconnectEquipment(currentEquipment);
            }

            @Override
            public void onEquipmentInfo(EquipmentInfo info) {
                requestEquipmentNumber(new EquipmentInfoCallback() {
                    @Override
                    public void onFailure(String reason) {
                        Log.e(logTag, "获取number失败：" + currentEquipment.getPeripheralName());
                        disconnectEquipment(currentEquipment);
                    }

                    @Override
                    public void onEquipmentInfo(EquipmentInfo info) {
                        if (listener != null) {

                            listener.onEquipmentConnected(currentEquipment);
                        }
                        // 获取固件版本
                        requestEquipmentInfo(new EquipmentInfoCallback() {
                            @Override
                            public void onFailure(String error) {

                            }

                            @Override
                            public void onEquipmentInfo(EquipmentInfo info) {
                                VersionConfig.version = info.getMainControlSoftware();
                            }
                        });
                    }
                });

            }
        });
    }

    // 固件版本号
    public boolean requestEquipmentInfo(EquipmentInfoCallback callback) {
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            callback.onFailure("equipment disconnected");
            return false;
        }
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildEquipmentInfoQuery();
        return enqueueCommand(bytes);
    }

    public boolean requestEquipmentNumber(EquipmentInfoCallback callback) {
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            callback.onFailure("equipment disconnected");
            return false;
        }
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildEquipmentNumberQuery();
        return enqueueCommand(bytes);
    }

    public boolean requestEquipmentId(EquipmentInfoCallback callback) {
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            callback.onFailure("equipment disconnected");
            return false;
        }
        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildEquipmentIdQuery();
        return enqueueCommand(bytes);
    }

    public boolean requestDeviceInfo(DeviceInfoCallback callback) {
        String err = "";
        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildServerQuery();
        return enqueueCommand(bytes);
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    public int getConnectionState() {
        // 适配器没打开
        if (!(context != null && BluetoothUtil.isBluetoothEnabled(context))) {
            return BluetoothGatt.STATE_DISCONNECTED;
        }
        // 特征值为空
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return BluetoothGatt.STATE_DISCONNECTED;
        }
        // Nothing in this class sets servicesReady back to false, so after resetManager it is the
        // cleared characteristics that turn this answer back to STATE_DISCONNECTED.
        return servicesReady ? BluetoothGatt.STATE_CONNECTED : BluetoothGatt.STATE_DISCONNECTED;
    }

    public boolean cancelAppointment(ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildCancelAppointmentPacket();
        return enqueueCommand(bytes);
    }

    public boolean finishCharging(ActionCallback callback) {
        String err = "";

        if (getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            err = "equipment disconnected";
            callback.onFailure(err);
            return false;
        }

        pendingCallbacks.add(callback);
        byte[] bytes = BleCommandBuilder.buildFinishChargingPacket();
        return enqueueCommand(bytes);
    }


}
