/*
 * Lets one listener hear CentralManager's scan starts and stops, each discovery with its RSSI and
 * raw record, and link changes.
 */
package peripheral;

/**
 * Scan and connection events of CentralManager.
 */
public interface CentralCallback {
    void onScanStart();

    void onDiscovered(Peripheral peripheral, int RSSI, byte[] scanRecord);

    void onConnected(Peripheral peripheral);

    void onDisconnected(Peripheral peripheral);

    void onScanStop();
}
