/*
 * Connects a Flutter app to a Bluetooth charging-equipment manager and to Android Bluetooth,
 * Wi-Fi, location and permission services. Dart calls arrive on the "charging_bt" method channel,
 * and onMethodCall sends each one to a local helper or to commandHandler. Events arrive
 * asynchronously: adapter on or off, device found, connected or lost, state reports and OTA
 * progress. Each is sent as a JSON string through the sink of the "charging_bt_event" stream. The
 * engine binding must be stored before an activity attaches, because setup reads it then to build
 * the channels, the handler and the equipment listeners; teardown releases them when the engine
 * detaches. Permission requests store a callback in a field, and onRequestPermissionsResult later
 * uses it to answer the Dart Result.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixreno.common.sdk.equipment.Equipment;
import com.ixreno.common.sdk.equipment.EquipmentState;

import ble.equipment.EquipmentManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import peripheral.OtaListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * One instance is at once the plugin, the channel handler, the stream handler and the permission
 * listener, so all these callbacks share the fields below. Most helpers read activity, which is
 * only set once onAttachedToActivity has run.
 */
public class BluetoothChargingPlugin implements
        EventChannel.StreamHandler,
        FlutterPlugin,
        MethodChannel.MethodCallHandler,
        PluginRegistry.RequestPermissionsResultListener,
        ActivityAware {

    /**
     * Application context stored by setup; it registers and unregisters the adapter receiver and
     * is passed to some handler commands. Null after teardown.
     */
    private Context context;
    /**
     * Set on every attach and used by the Wi-Fi, locale, state and permission helpers; detaching
     * does not clear it.
     */
    private Activity activity;
    private String logTag = "ChargingBtPlugin";
    /**
     * Last device reported by onEquipmentConnected; null until a connection, and passed to the
     * stop-scan, reset and disconnect commands.
     */
    private Equipment equipment;
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    /**
     * Sink of the current stream listener, set in onListen and cleared in onCancel; every JSON
     * event from the adapter receiver and the equipment listeners goes through it.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Serialises calls to setup; teardown synchronises on its own separate lock.
     */
    private final Object setupLock = new Object();
    private final Object teardownLock = new Object();
    /**
     * Created in setup; onMethodCall hands most commands to it, and every equipment listener posts
     * its JSON through its postResult.
     */
    private BleSdkOpenHandler commandHandler;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding; // 初始化时的Binding
    private ActivityPluginBinding activityBinding; // 当plugin绑定activity时的Binding
    /**
     * Maps a permission request code to its callback; only code 1001 is ever put in this map.
     */
    private final HashMap<Integer, PermissionResultCallback> permissionCallbacks = new HashMap<>();
    /**
     * Reports adapter power changes: STATE_OFF sends {"bleStateOff":"1"} and STATE_ON sends
     * {"bleStateOn":"0"}. The turning-on and turning-off states, and the ERROR default when the
     * extra is missing, fall to the default branch and send nothing.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                JSONObject jsonObject = null;
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("bleStateOff", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The receiver is registered in onListen, at the same moment eventSink is
                        // set, and unregistered in onCancel as the sink is cleared.
                        eventSink.success(jsonObject.toString());
                        break;
                    case BluetoothAdapter.STATE_ON:
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("bleStateOn", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        eventSink.success(jsonObject.toString());
                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Filled by requestBluetoothPermissions; it is a field, so each call appends to the same list.
     */
    private List<String> permissionsToRequest = new ArrayList<>();

    /**
     * Receives whether the first permission of a request was granted, along with that permission's
     * name.
     */
    interface PermissionResultCallback {
        void onPermissionResult(boolean isGranted, String info);
    }

    /**
     * Pending handlers for the latest location and storage requests; each setter replaces the
     * previous one, and onRequestPermissionsResult picks between them by request code.
     */
    LocationCallback locationCallback = null;
    StorageCallback storageCallback = null;

    interface LocationCallback {
        void onResult(Boolean type);
    }

    interface StorageCallback {
        void onResult(Boolean type);
    }

    // 查询权限
    private void checkExternalStorage(final Activity activity, final MethodChannel.Result callback) {
        // Answers true at once when the storage-type permission is already held. Otherwise it
        // requests the permission and returns, and onRequestPermissionsResult answers the Result
        // later through storageCallback. The callback is therefore stored before any request is
        // made.
        Log.d(logTag, "canExternalStorage");

        setStoragePermissionCallback(new StorageCallback() {
            @Override
            public void onResult(Boolean granted) {
                Log.d(logTag, "granted:" + granted.toString());
                try {
                    callback.success(granted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // S_V2 is API 32, so this branch covers API 33 and up and checks READ_MEDIA_AUDIO with
        // code 1324; older versions check WRITE_EXTERNAL_STORAGE with code 1234. Neither code is
        // in permissionCallbacks, so both results reach the storage branch of
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Log.d(logTag, "VERSION_CODES: >=33");

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 1324);
                return;
            }
        } else {

            Log.d(logTag, "VERSION_CODES: <33");

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                return;
            }
        }

        // 如果已经有权限，返回true
        callback.success(true);
        return;
    }

    // 读取已连接的wifi信息
    private void readConnectedWifiInfo(final MethodCall call, final MethodChannel.Result result) {
        // Builds {"getConnectWifiInfo":{...}} for the network the device is joined to, enriched
        // with data from the latest scan results.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger.debug("getConnectWifiInfo------", "%s", wifiInfo.toString());

        JSONObject jsonObject = new JSONObject();
        JSONObject wifiJsonObject = new JSONObject();
        try {

            // This frequency comes from the live connection and is overwritten by any matching
            // scan entry below.
            wifiJsonObject.put("frequency", wifiInfo.getFrequency());
            // The check follows the frequency read, so without fine location only a
            // PERMISSION_DENIED error is sent, carrying the permission name as its message.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result.error("PERMISSION_DENIED", Manifest.permission.ACCESS_FINE_LOCATION, null);
                return;
            }
            String ssid = "";
            // WifiInfo reports the SSID wrapped in double quotes, while ScanResult.SSID is bare;
            // stripping the quotes lets the two compare equal, so a quoted Home becomes Home.
            if (wifiInfo.getSSID().contains("\"")) {
                Logger.debug(logTag, "%s", wifiInfo.getSSID().replace("\"", ""));
                ssid = wifiInfo.getSSID().replace("\"", "");
            } else {
                ssid = wifiInfo.getSSID();
            }
            // getScanResults returns the results of the last completed scan; this method never
            // starts a new one.
            List<ScanResult> scanResultList = wifiManager.getScanResults();

            int multipleSupport = 0;
            // Each scan entry with the same SSID counts as one access point, and capabilities and
            // frequency are overwritten each time, so the last match wins. Example: the same SSID
            // on a 2.4 GHz entry and a 5 GHz entry gives a count of 2, so multipleSupport is true.
            for (int i = 0; i < scanResultList.size(); i++) {
                if ((scanResultList.get(i).SSID != null) && (scanResultList.get(i).SSID.equals(ssid))) {
                    multipleSupport++;
                    wifiJsonObject.put("capabilities", scanResultList.get(i).capabilities);
                    wifiJsonObject.put("frequency", scanResultList.get(i).frequency);
                    Logger.debug("capabilities", "%s", scanResultList.get(i).capabilities);
                }
            }

            if (multipleSupport > 1) {
                wifiJsonObject.put("multipleSupport", true);
            } else {
                wifiJsonObject.put("multipleSupport", false);
            }

            wifiJsonObject.put("ssid", ssid);
            // Level is the RSSI of the live connection, unlike readOtherWifiInfo, which takes the
            // level from the scan entry.
            wifiJsonObject.put("level", wifiInfo.getRssi());
            jsonObject.put("getConnectWifiInfo", wifiJsonObject);
            Logger.debug("getConnectWifiInfo------", "%s", jsonObject.toString());
            result.success(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 获取语言
    private void getLocale(final MethodCall call, final MethodChannel.Result result) {
        // Only the language code from the activity's configuration is sent, such as en or zh; the
        // country part is dropped.
        String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage();
        result.success(currentLanguage);
    }

    // 读取其他wifi列表的信息
    private void readOtherWifiInfo(final MethodCall call, final MethodChannel.Result result, String wifiName) {
        // Same shape as the connected-network reply, but for the ssid argument, with level taken
        // from the scan entry. If nothing matches, or wifiName is null, only ssid and
        // multipleSupport false are sent. Without fine location both answer PERMISSION_DENIED.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Logger.debug("getOtherWifiInfo------", "%s", wifiName);
        JSONObject jsonObject = new JSONObject();
        JSONObject wifiJsonObject = new JSONObject();
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result.error("PERMISSION_DENIED", Manifest.permission.ACCESS_FINE_LOCATION, null);
                return;
            }
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            int multipleSupport = 0;
            for (int i = 0; i < scanResultList.size(); i++) {
                if ((scanResultList.get(i).SSID != null) && (scanResultList.get(i).SSID.equals(wifiName))) {
                    multipleSupport++;
                    wifiJsonObject.put("capabilities", scanResultList.get(i).capabilities);
                    wifiJsonObject.put("frequency", scanResultList.get(i).frequency);
                    wifiJsonObject.put("level", scanResultList.get(i).level);
                    Logger.debug("capabilities", "%s", scanResultList.get(i).capabilities);
                }
            }

            if (multipleSupport > 1) {
                wifiJsonObject.put("multipleSupport", true);
            } else {
                wifiJsonObject.put("multipleSupport", false);
            }
            // The requested name is echoed as given with no quote stripping, so a scan entry
            // matches only when the bare SSID is passed.
            wifiJsonObject.put("ssid", wifiName);

            jsonObject.put("getOtherWifiInfo", wifiJsonObject);
            Logger.debug("getOtherWifiInfo------", "%s", jsonObject.toString());
            result.success(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 请求蓝牙权限
    private void requestBluetoothPermissions(final MethodCall call, final MethodChannel.Result result) {
        // API 31 and up adds the runtime Bluetooth scan, advertise and connect permissions; both
        // location permissions are added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionsToRequest.size() > 0) {
            // All permissions go in one request under code 1001, the code that
            // onRequestPermissionsResult ties to locationCallback.
            ActivityCompat.requestPermissions(
                    activity, permissionsToRequest.toArray(new String[0]), 1001 // 权限请求码
            );
        }
        // The callbacks are stored after requestPermissions is issued. This still works because the
        // permission result arrives later through onRequestPermissionsResult, not during this
        // call. A newer request replaces any callback still pending, so only the latest Result is
        // answered.
        permissionCallbacks.put(1001, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean isGranted, String info) {
                Log.d(logTag, info + " granted: " + isGranted);
            }
        });
        // Answers the Dart Result with whatever value onRequestPermissionsResult hands this
        // callback.
        setLocationPermissionCallback(new LocationCallback() {
            @Override
            public void onResult(Boolean granted) {
                Log.d(logTag, "granted:" + granted.toString());
                try {
                    result.success(granted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    // 判断蓝牙是否开启
    private int getBluetoothState() {
        // Returns 1 when the device has no adapter or the adapter is off, and 0 when it is on;
        // getLocationState and getWifiState use the same convention of 0 for on and 1 for off.
        final BluetoothManager bluetoothManager = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE));
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return 1;
        }
        return 0;
    }

    // 判断定位服务(GPS)是否开启
    private int getLocationState() {
        boolean flag = false;
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with network location alone still yields
        // 1.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            flag = true;
        }
        if (flag) {
            return 0;
        } else {
            return 1;
        }
    }

    private void setStoragePermissionCallback(StorageCallback callback) {
        storageCallback = callback;
    }

    private void setLocationPermissionCallback(LocationCallback callback) {
        locationCallback = callback;
    }

    /**
     * Runs on every activity attach, including a reattach after a config change, so each run
     * builds new channels, a new command handler and new equipment listeners.
     */
    private void setup(final BinaryMessenger messenger, final Application application) {
        synchronized (setupLock) {
            Log.d(logTag, "setup");
            this.context = application;
            // The equipment manager is a shared singleton, initialised here with the application
            // context.
            EquipmentManager.getInstance().init(context);
            methodChannel = new MethodChannel(messenger, "charging_bt");
            methodChannel.setMethodCallHandler(this);
            eventChannel = new EventChannel(messenger, "charging_bt_event");
            eventChannel.setStreamHandler(this);
            // The handler must exist before registerEquipmentCallbacks, since every listener there
            // calls commandHandler.postResult.
            commandHandler = new BleSdkOpenHandler();
            registerEquipmentCallbacks();
        }
    }

    /**
     * Releases what setup created; called from onDetachedFromEngine.
     */
    private void teardown() {
        synchronized (teardownLock) {
            Log.d(logTag, "teardown");
            // A stream still listened to is cancelled, so the adapter receiver is released.
            if (eventSink != null) {
                // onCancel unregisters through context, so it has to run before context is cleared
                // below.
                onCancel(null);
            }
            context = null;
            // Without an activity, setup never ran and there are no channels to release.
            if (methodChannel == null) {
                return;
            }
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // Ends the stream by dropping the sink and unregistering the receiver that onListen
        // registered; context must still be set at this point.
        Logger.debug(logTag, "%s", "onCancel");
        eventSink = null;
        context.unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Installs the singleton's device and OTA listeners. Each event is a one-key JSON string,
     * passed together with the current eventSink to commandHandler.postResult.
     */
    void registerEquipmentCallbacks() {
        EquipmentManager.getInstance().setListener(new EquipmentManager.EquipmentListener() {
            @Override
            public void onScanFinished() {

            }

            @Override
            public void onEquipmentDisconnected(final Equipment equipment) {
                // A null device sends nothing.
                if (equipment != null) {
                    Log.d(logTag, "设备断开：" + equipment.getPeripheralAddress());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("disconnectBluetooth", "0");
                        commandHandler.postResult(eventSink, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorCode(final int errorCode) {
                // The error code itself is not sent; every error is reported as connectStatus 1,
                // the counterpart of the 0 sent on connect.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("connectStatus", "1");
                    commandHandler.postResult(eventSink, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The key blueToothName carries the advertised name, which connectBluetooth looks up.
            @Override
            public void onEquipmentFound(final Equipment equipment) {
                if (equipment != null) {
                    Log.d(logTag, "发现设备：" + equipment.getPeripheralAddress());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("blueToothName", equipment.getPeripheralName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    commandHandler.postResult(eventSink, jsonObject.toString());
                }
            }

            @Override
            public void onEquipmentConnected(final Equipment equipment) {
                if (equipment != null) {
                    Log.d(logTag, "设备连接成功：" + equipment.getPeripheralAddress());
                    // Stored for the later stop-scan, reset and disconnect commands in
                    // onMethodCall.
                    BluetoothChargingPlugin.this.equipment = equipment;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("connectStatus", "0");
                        Log.e(logTag, "=============" + eventSink);
                        commandHandler.postResult(eventSink, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d(logTag, "设备连接成功：" + "===========");
                }
            }

            @Override
            public void onStateReport(final EquipmentState equipmentState) {
                if (equipmentState != null) {
                    // Each reading is copied under its own key inside an equipmentState object.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject equipJsonObject = new JSONObject();
                    JSONArray errorCodeArray = new JSONArray();
                    try {
                        equipJsonObject.put("pile", equipmentState.getPile());
                        equipJsonObject.put("handle", equipmentState.getHandle());
                        equipJsonObject.put("charge", equipmentState.getCharge());
                        equipJsonObject.put("voltage", equipmentState.getVoltage());
                        equipJsonObject.put("electricity", equipmentState.getElectricity());
                        equipJsonObject.put("power", equipmentState.getPower());
                        equipJsonObject.put("duration", equipmentState.getDuration());
                        equipJsonObject.put("degree", equipmentState.getDegree());
                        equipJsonObject.put("temperature", equipmentState.getTemperature());

                        // Each error code is copied into the JSON array at the same index, so an
                        // empty list still sends an empty errorCode array.
                        if (equipmentState.getErrorCode().length >= 0) {
                            for (int i = 0; i < equipmentState.getErrorCode().length; i++) {
                                errorCodeArray.put(i, equipmentState.getErrorCode()[i]);
                            }
                        }
                        equipJsonObject.put("errorCode", errorCodeArray);
                        jsonObject.put("equipmentState", equipJsonObject);
                        Log.d("getEquipmentInfo", equipJsonObject.toString());
                        commandHandler.postResult(eventSink, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // OTA outcomes use otaStatus 0 for success, 1 for a file error and 2 for any other error,
        // while otaProgress carries the integer the listener receives.
        EquipmentManager.getInstance().setOtaListener(new OtaListener() {
            @Override
            public void onFileError(String s) {
                Log.d(logTag, "equipmentOtaFail: " + s);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("otaStatus", 1);
                    commandHandler.postResult(eventSink, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {
                Log.d(logTag, "equipmentOtaSuccess: ");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("otaStatus", 0);
                    commandHandler.postResult(eventSink, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int i) {
                Log.d(logTag, "equipmentOtaProgress: " + i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("otaProgress", i);
                    commandHandler.postResult(eventSink, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Log.d(logTag, "equipmentOtaError: " + s);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("otaStatus", 2);
                    commandHandler.postResult(eventSink, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns 0 when Wi-Fi is enabled and 1 otherwise.
     */
    public int getWifiState() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Keeps this listener's sink for every later event and registers the adapter receiver on
        // the application context; onCancel undoes both.
        Logger.debug(logTag, "%s", "onListen");
        eventSink = events;
        /// 监听蓝牙广播
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // setup reads flutterPluginBinding, which onAttachedToEngine must already have stored. The
        // permission listener is added first, so permission requests made from Dart can be
        // answered.
        activity = binding.getActivity();
        Log.d(logTag, "onAttachedToActivity");
        activityBinding = binding;
        binding.addRequestPermissionsResultListener(this);
        setup(
                this.flutterPluginBinding.getBinaryMessenger(),
                (Application) flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only stored here; the channels are created once an activity attaches.
        this.flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        Log.d(logTag, "onDetachedFromActivity");
        // Stops permission results from reaching this plugin; the activity field itself stays set.
        activityBinding.removeRequestPermissionsResultListener(this);
        activityBinding = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.d(logTag, "onDetachedFromActivityForConfigChanges");
        // A config change detaches exactly as a full detach does;
        // onReattachedToActivityForConfigChanges then repeats the full attach.
        this.onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d(logTag, "onDetachedFromEngine");
        // The binding is dropped before teardown, which does not read it.
        flutterPluginBinding = null;
        this.teardown();
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        // Dispatches on the Dart method name. Handlers given eventSink receive it alongside the
        // Result. connectWifi gets no Result at all, so its outcome can reach Dart only through
        // the stream. Unknown names are answered with notImplemented.
        switch (call.method) {
            case "setDeviceMaxCurrent": {
                commandHandler.setDeviceMaxCurrent(call, result, eventSink);
                break;
            }
            case "configServer": {
                commandHandler.setDeviceServer(call, result);
                break;
            }
            case "getDeviceMaxCurrent": {
                commandHandler.getDeviceMaxCurrent(call, result, eventSink);
                break;
            }
            case "setDeviceBookInfo": {
                commandHandler.setDeviceBookInfo(call, result, eventSink);
                break;
            }
            case "getDeviceBookInfo": {
                commandHandler.getDeviceBookInfo(call, result, eventSink);
                break;
            }
            case "unlock": {
                commandHandler.unlock(call, result);
                break;
            }
            case "setConfigServer": {
                commandHandler.getConfigServer(call, result);
                break;
            }
            case "turnOnCharging": {
                commandHandler.turnOnCharging(call, result, context);
                break;
            }
            case "otaUpgradeStart": {
                commandHandler.startOta(call, result);
                break;
            }
            case "otaUpgradeStop": {
                commandHandler.cancelOta(call, result);
                break;
            }
            case "finishCharging": {
                commandHandler.finishCharging(call, result);
                break;
            }
            case "durationCharge": {
                commandHandler.setPowerCurve(call, result, context);
                break;
            }
            case "appointmentCharging": {
                commandHandler.setPowerCurveRecord(call, result, context);
                break;
            }
            case "scanBluetoothList": {
                Log.d(logTag, "******** scanBluetoothList ********");
                // A SecurityException from scanning, such as when a Bluetooth permission is
                // missing, is caught and answered as PERMISSION_DENIED.
                try {
                    commandHandler.scanBluetoothList(call, result);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    result.error("PERMISSION_DENIED", e.getMessage(), null);
                }
                break;
            }
            case "closeScanBlueTooth": {
                Log.d(logTag, "******** closeScanBlueTooth ********");
                // equipment stays null until onEquipmentConnected has run at least once.
                commandHandler.stopBluetoothScan(call, result, equipment);
                break;
            }
            case "connectBluetooth": {
                try {
                    commandHandler.connectBluetooth(call, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "resetBlueTooth": {
                commandHandler.resetBluetooth(call, result, equipment);
                break;
            }
            case "disconnectBluetooth": {
                commandHandler.disconnectBluetooth(call, result, equipment);
                break;
            }
            case "disConnectWifi": {
                commandHandler.disconnectWifi(call, result);
                break;
            }
            case "getConnectWifiInfo": {
                // wifi在线信息
                readConnectedWifiInfo(call, result);
                break;
            }
            case "syncTimezone": {
                commandHandler.setZone(call, result);
                break;
            }
            case "getLocale": {
                getLocale(call, result);
                break;
            }
            case "updateChargingPower": {
                commandHandler.updateChargingPower(call, result);
                break;
            }
            case "chargingMonitorStart": {
                commandHandler.startChargingMonitor(call, result);
                break;
            }
            case "otaWifiInfo": {
                commandHandler.getOtaWifiInfo(call, result, eventSink);
                break;
            }
            case "chargingMonitorStop": {
                commandHandler.stopChargingMonitor(call, result);
                break;
            }
            case "isOpenBluetooth": {
                // Sent as 0 for on and 1 for off or no adapter, as getBluetoothState defines.
                int state = getBluetoothState();
                result.success(state);
                break;
            }
            case "syncTime": {
                commandHandler.setCurrentTime(call, result);
                break;
            }
            case "isOpenWlan": {
                int state = getWifiState();
                result.success(state);
                break;
            }
            case "isOpenLocation": {
                int state = getLocationState();
                result.success(state);
                break;
            }
            case "getDeviceParams": {
                commandHandler.getDeviceParams(call, result, eventSink);
                break;
            }
            case "getEquipmentInfo": {
                commandHandler.getEquipmentInfo(call, result, eventSink);
                break;
            }
            case "getEquipmentId": {
                commandHandler.getEquipmentId(call, result, eventSink);
                break;
            }
            case "getEquipmentNumber": {
                commandHandler.getEquipmentNum(call, result, eventSink);
                break;
            }
            case "getDeviceLog": {
                commandHandler.getDeviceLog(call, result, eventSink);
                break;
            }
            case "cancelAppointment": {
                commandHandler.cancelAppointment(call, result);
                break;
            }
            case "readEquipmentERRConfig": {
                commandHandler.readErrorConfig(call, result, eventSink);
                break;
            }
            case "setEquipmentERRConfig": {
                commandHandler.setErrorConfig(call, result, eventSink);
                break;
            }
            case "getControllerConfig": {
                commandHandler.getControllerConfig(call, result, eventSink);
                break;
            }
            case "setControllerConfig": {
                commandHandler.setControllerType(call, result, eventSink);
                break;
            }
            case "getOtherWifiInfo": {
                readOtherWifiInfo(call, result, call.argument("ssid"));
                break;
            }
            case "setUserId": {
                commandHandler.setUserId(call, result);
                break;
            }
            case "connectWifi": {
                commandHandler.connectWifi(call, eventSink);
                break;
            }
            case "bleIsConnected": {
                commandHandler.isBleConnected(call, result);
                break;
            }
            case "getWiFiStatus": {
                commandHandler.getConnectWifiState(call, result);
                break;
            }
            case "requestBluetooth": {
                requestBluetoothPermissions(call, result);
                break;
            }
            case "requestFilePermission": {
                // Uses the current activity; the Result is answered at once or after the
                // permission dialog closes.
                checkExternalStorage(activity, result);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.d(logTag, "onReattachedToActivityForConfigChanges");
        // Reattaching repeats the full attach, including the permission listener and setup.
        this.onAttachedToActivity(binding);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(logTag, "onRequestPermissionsResult");
        Log.d(logTag, "" + requestCode);
        // Returns a permission result to the pending Dart Result. With a registered callback and
        // at least one result, only the first permission's outcome is logged. Code 1001 then
        // answers locationCallback with true, any other code answers storageCallback with true,
        // and the method returns true to claim the result. Otherwise code 1001 answers
        // locationCallback with false, other codes answer storageCallback with true, and false is
        // returned. Example: storage code 1234 has no registered callback, so it takes the second
        // path.
        PermissionResultCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null && grantResults.length > 0) {
            boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callback.onPermissionResult(isGranted, permissions[0]);
            if (locationCallback != null && requestCode == 1001) {
                locationCallback.onResult(true);
            } else {
                if (storageCallback != null) {
                    storageCallback.onResult(true);
                }
            }
            return true;
        }
        if (locationCallback != null && requestCode == 1001) {
            locationCallback.onResult(false);
        } else {
            if (storageCallback != null) {
                storageCallback.onResult(true);
            }
        }
        return false;
    }

}
