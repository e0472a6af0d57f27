/*
 * Wraps one Bluetooth device's GATT link. connect opens it, and one BluetoothGattCallback sends
 * link changes to the CentralCallback and every other event, with this Peripheral, to the
 * GattCallback set on it. The gatt field is set on connect and on each state change and cleared on
 * disconnect, so discoverServices, requestMtu, setNotify and write return false when there is no
 * link. Writes use Android 13's value-passing API where present, and before it set the value on
 * the object first.
 */
package peripheral;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * One BLE device: its GATT link, with each Android callback handed on, connection changes to the
 * CentralCallback and the rest to the GattCallback set on it.
 */
@SuppressLint("MissingPermission")
public class Peripheral {
    /** Client Characteristic Configuration: writing it turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    /**
     * Given at creation; link changes go here, never to gattCallback.
     */
    private final CentralCallback centralCallback;
    private BluetoothGatt gatt;
    /**
     * Must be set before services are discovered or data arrives, since those events call it
     * without a null check.
     */
    private GattCallback gattCallback;
    private int connectionState;

    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Takes the gatt that Android reports for this link, the same link that connect
            // opened.
            gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                centralCallback.onConnected(Peripheral.this);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closes the gatt on disconnect and clears the field, so later calls return false
                // and a reconnect needs connect again. Other states, such as connecting, change
                // nothing.
                g.close();
                gatt = null;
                centralCallback.onDisconnected(Peripheral.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The service list becomes an array for GattCallback.
            gattCallback.onServicesDiscovered(Peripheral.this, g.getServices().toArray(new BluetoothGattService[0]), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            gattCallback.onDescriptorWrite(Peripheral.this, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            gattCallback.onMtuChanged(Peripheral.this, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            gattCallback.onCharacteristicRead(Peripheral.this, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            gattCallback.onReadRemoteRssi(Peripheral.this, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            gattCallback.onCharacteristicWrite(Peripheral.this, characteristic, status);
        }

        /** Android 13 and later. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            gattCallback.onCharacteristicChanged(Peripheral.this, characteristic, value);
        }

        /** Before Android 13, the value stands in the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older callback passes the characteristic's current value into the new-style
            // method, so GattCallback receives the value the same way on every version.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };

    public Peripheral(BluetoothDevice device, CentralCallback centralCallback) {
        this.device = device;
        this.centralCallback = centralCallback;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public void setGattCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public void connect(Context context) {
        // autoConnect false makes one direct attempt, and TRANSPORT_LE forces BLE on dual-mode
        // devices. The returned gatt is stored at once, so disconnect works before the connection
        // completes.
        gatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        // Android calls the GATT callbacks on its own thread and may clear gatt there; the local
        // copy keeps the null check and the call on the same object.
        BluetoothGatt g = gatt;
        if (g != null) {
            g.disconnect();
        }
    }

    public boolean discoverServices() {
        BluetoothGatt g = gatt;
        // Returns false when there is no link or Android refuses to start discovery; results come
        // later through onServicesDiscovered.
        return g != null && g.discoverServices();
    }

    public boolean requestMtu(int mtu) {
        BluetoothGatt g = gatt;
        // The agreed MTU arrives later in onMtuChanged.
        return g != null && g.requestMtu(mtu);
    }

    /** Turns notifications of the characteristic on or off, locally and in its 0x2902 descriptor. */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGatt g = gatt;
        if (g == null) {
            return false;
        }
        // Local notification is switched first. If the characteristic has no 0x2902 descriptor,
        // false is returned while the local setting stays.
        g.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return false;
        }
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        // On Android 13 and later the call returns a status code, compared with GATT_SUCCESS;
        // before it the value is set on the descriptor and a boolean returned. The outcome of the
        // write itself still comes in onDescriptorWrite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS;
        }
        descriptor.setValue(value);
        return g.writeDescriptor(descriptor);
    }

    /** Writes without response; true when the write was taken. */
    public boolean write(BluetoothGattCharacteristic characteristic, byte[] data) {
        BluetoothGatt g = gatt;
        if (g == null) {
            return false;
        }
        // Without a response, Android reports the write once it is queued, not once the device
        // receives it.
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeCharacteristic(characteristic, data, writeType) == BluetoothGatt.GATT_SUCCESS;
        }
        // The older API needs the write type and value set on the shared characteristic object
        // before writing.
        characteristic.setWriteType(writeType);
        characteristic.setValue(data);
        return g.writeCharacteristic(characteristic);
    }
}
