/*
 * Receives every GATT event of a Peripheral except connection changes, each with the Peripheral
 * that raised it and Android's status code.
 */
package peripheral;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * The GATT events of one peripheral, as Android reports them, with the peripheral in place of
 * the BluetoothGatt.
 */
public interface GattCallback {
    void onDescriptorWrite(Peripheral p, BluetoothGattDescriptor descriptor, int status);

    void onMtuChanged(Peripheral p, int mtu, int status);

    void onCharacteristicRead(Peripheral p, BluetoothGattCharacteristic characteristic, int status);

    void onReadRemoteRssi(Peripheral p, int rssi, int status);

    /**
     * Services come as an array built from Android's list.
     */
    void onServicesDiscovered(Peripheral p, BluetoothGattService[] services, int status);

    void onCharacteristicWrite(Peripheral p, BluetoothGattCharacteristic characteristic, int status);

    /**
     * The changed value is passed separately, so it arrives the same way on every Android version.
     */
    void onCharacteristicChanged(Peripheral p, BluetoothGattCharacteristic characteristic, byte[] value);
}
