/*
 * Scans for BLE devices advertising given service UUIDs, and connects or disconnects them. One
 * shared instance keeps the application context from init and the CentralCallback from
 * setCallback; both must be set before scanning or connecting. Each scan result becomes a new
 * Peripheral tied to that callback and goes to onDiscovered with its RSSI and raw scan record.
 * connect and disconnect hand straight to the Peripheral, which reports link changes itself.
 */
package ble.equipment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import peripheral.CentralCallback;
import peripheral.Peripheral;

/**
 * The phone's BLE central: scans through BluetoothLeScanner, filtered by service UUID, and
 * connects and disconnects the peripherals it found.
 */
@SuppressLint("MissingPermission")
public final class CentralManager {
    private static final CentralManager instance = new CentralManager();

    /**
     * The application context, kept so the manager does not hold an activity.
     */
    private Context context;
    private CentralCallback callback;

    /**
     * Created once, so stopScan passes the very callback that startScan registered. A device seen
     * again yields another Peripheral, not the earlier one.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Peripheral peripheral = new Peripheral(result.getDevice(), callback);
            // The raw advertisement bytes, or null when the result has no scan record.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            callback.onDiscovered(peripheral, result.getRssi(), record);
        }
    };

    private CentralManager() {
    }

    public static CentralManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(CentralCallback callback) {
        this.callback = callback;
    }

    /**
     * The adapter's scanner is fetched on every call rather than kept.
     */
    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter().getBluetoothLeScanner();
    }

    /** Returns whether the scan started; results come to onDiscovered. */
    public boolean startScan(UUID[] serviceUuids) {
        // One filter per UUID, so a device matching any of them is reported; an empty array gives
        // an empty filter list.
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        // Low-latency mode scans most often, trading battery for faster results.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner().startScan(filters, settings, scanCallback);
        callback.onScanStart();
        return true;
    }

    public void stopScan() {
        scanner().stopScan(scanCallback);
        callback.onScanStop();
    }

    public void connect(Peripheral peripheral) {
        peripheral.connect(context);
    }

    public void disconnect(Peripheral peripheral) {
        peripheral.disconnect();
    }
}
