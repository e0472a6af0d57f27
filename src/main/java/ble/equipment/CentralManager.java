package ble.equipment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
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

    private Context context;
    private volatile CentralCallback callback;

    private final CentralCallback forward = new CentralCallback() {
        @Override
        public void onScanStart() {
            CentralCallback c = callback;
            if (c != null) c.onScanStart();
        }

        @Override
        public void onDiscovered(Peripheral peripheral, int RSSI, byte[] scanRecord) {
            CentralCallback c = callback;
            if (c != null) c.onDiscovered(peripheral, RSSI, scanRecord);
        }

        @Override
        public void onConnected(Peripheral peripheral) {
            CentralCallback c = callback;
            if (c != null) c.onConnected(peripheral);
        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            CentralCallback c = callback;
            if (c != null) c.onDisconnected(peripheral);
        }

        @Override
        public void onScanStop() {
            CentralCallback c = callback;
            if (c != null) c.onScanStop();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Peripheral peripheral = new Peripheral(result.getDevice(), forward);
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            forward.onDiscovered(peripheral, result.getRssi(), record);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    };

    private CentralManager() {
    }

    public static CentralManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setCallback(CentralCallback callback) {
        this.callback = callback;
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /** Returns whether the scan started; results come to onDiscovered. */
    public boolean startScan(UUID[] serviceUuids) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return false;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, scanCallback);
        forward.onScanStart();
        return true;
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        forward.onScanStop();
    }

    public void connect(Peripheral peripheral) {
        peripheral.connect(context);
    }

    public void disconnect(Peripheral peripheral) {
        peripheral.disconnect();
    }
}
