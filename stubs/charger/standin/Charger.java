/*
 * Stand-in for an EV charger, a device that is not rebuilt here. It lives behind Robolectric's own
 * Bluetooth shadows: it advertises to the phone's BLE scans, offers the fff0 service with its
 * notify (fff1) and write-without-response (fff2) characteristics, and answers each frame the
 * plugin writes, from its own thread, with a reply that carries the same command byte, laid out
 * as the plugin's parser reads it and computed from what earlier frames set. It also takes a
 * firmware update as a YMODEM-style boot loader would.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.VersionConfig;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class Charger {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    /** Main control software version, reported in the settings reply (command 2). */
    public volatile int firmware = 5;
    /** While true the charger hears frames but answers none, as when it is out of range. */
    public volatile boolean mute;
    /** Set when the boot loader hears the two CAN bytes that abort an update. */
    public volatile boolean aborted;

    private final BluetoothDevice device;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "charger");
        t.setDaemon(true);
        return t;
    });

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    // What earlier frames set.
    private long clockMs = System.currentTimeMillis();
    private long clockSetAt = System.currentTimeMillis();
    private int zone;
    private String userId = "";
    private String server = "";
    private int maxCurrent = 32;
    private final int[] controller = {1, 0, 0, 0};
    private final byte[] errorSwitches = new byte[4];
    private byte[] books;
    private String ssid = "";
    private String password = "";
    private int wifiState;
    private boolean charging;
    private float power;
    private long chargeStart;
    private byte[] curve;
    private final List<byte[]> logs = new ArrayList<>();

    // Boot loader.
    private boolean boot;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageLength = -1;
    private int nextBlock;

    public Charger(String name, String address) {
        this.name = name;
        this.address = address;
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
    }

    /** Puts the charger in range: running and later scans of the phone see its advertisement. */
    public void advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, System.nanoTime());
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                thread.execute(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
    }

    private byte[] advertisement() {
        // The buffer can exceed the 31 bytes that legacy BLE advertising data may hold. Flags take
        // 3 bytes and the 128-bit service UUID field takes 18, so a real advertisement fits a name
        // of at most 8 bytes. This stub carries longer names in full.
        ByteBuffer ad = ByteBuffer.allocate(31 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
        ad.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        ad.put((byte) 17).put((byte) 0x07).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ad.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return Arrays.copyOf(ad.array(), ad.position());
    }

    /** A phone connects: the GATT server is offered and the link comes up from the charger's side. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        BluetoothGattCallback phone = shadowGatt.getGattCallback();
        synchronized (this) {
            gatt = newGatt;
            app = phone;
            notify = notifyCharacteristic;
        }
        shadowGatt.setGattCallback(new Link(phone));
        thread.execute(() -> shadowGatt.notifyConnection(address));
    }

    /** Hands each GATT event on to the phone's callback and hears what the phone writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue().clone();
            thread.execute(() -> receive(written));
            phone.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void send(byte[] data) {
        BluetoothGatt g;
        BluetoothGattCallback phone;
        BluetoothGattCharacteristic characteristic;
        synchronized (this) {
            g = gatt;
            phone = app;
            characteristic = notify;
        }
        if (phone != null && !mute) {
            // The notification is passed on whole, whatever MTU was negotiated. A real BLE link
            // carries at most MTU minus 3 bytes per notification, which is 20 at the default MTU
            // of 23, so long replies here arrive in one piece where a real link could not carry
            // them.
            phone.onCharacteristicChanged(g, characteristic, data);
        }
    }

    private void receive(byte[] data) {
        if (boot) {
            bootLoader(data);
        } else if (Arrays.equals(data, "[OTA:START]".getBytes(StandardCharsets.US_ASCII))) {
            boot = true;
            received.reset();
            image.reset();
            imageLength = -1;
            nextBlock = 0;
            send(new byte[]{'C'});
        } else if (data.length >= 5 && (data[0] & 0xFF) == 0xA0 && (data[data.length - 1] & 0xFF) == 0xB0
                && data[2] == data.length - 5 && checksum(data, data.length - 2) == data[data.length - 2]) {
            byte[] payload = Arrays.copyOfRange(data, 3, data.length - 2);
            byte[] reply = answer(data[1], payload);
            if (reply != null) {
                // Frames of five bytes or fewer are not read by the phone, so short payloads are padded.
                byte[] body = reply.length < 3 ? Arrays.copyOf(reply, 3) : reply;
                ByteBuffer frame = ByteBuffer.allocate(body.length + 3);
                frame.put((byte) 0xA1).put(data[1]).put((byte) body.length).put(body);
                send(frame.array());
            }
        }
    }

    private static byte checksum(byte[] data, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i];
        }
        return (byte) ~(sum & 0xFF);
    }

    private boolean flagged() {
        return firmware >= VersionConfig.minVersion;
    }

    private static byte[] ok(int sub) {
        return new byte[]{(byte) sub, 1, 0};
    }

    private static byte[] join(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private long now() {
        return clockMs + System.currentTimeMillis() - clockSetAt;
    }

    private byte[] answer(byte command, byte[] p) {
        int sub = p.length > 0 ? p[0] & 0xFF : 0;
        switch (command) {
            case 0x00:
                return ascii("ID" + address.replace(":", ""));
            case 0x01:
                return ascii(name + "-" + address.substring(address.length() - 2));
            case 0x02:
                return new byte[]{0x12, 1, (byte) firmware, 0x23, 2, 6, 0x34, 1, 7};
            case 0x03:
                clockMs = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).getLong();
                clockSetAt = System.currentTimeMillis();
                return ok(1);
            case 0x04:
                if (sub == 1) {
                    for (int i = 0; i < 4; i++) {
                        controller[i] = p[i + 1] & 0xFF;
                    }
                }
                byte[] values = {(byte) controller[0], (byte) controller[1], (byte) controller[2], (byte) controller[3]};
                return flagged() ? join((byte) sub, join((byte) 1, values)) : join((byte) sub, values);
            case 0x05:
                return command(sub, p);
            case 0x06:
                return state();
            case 0x08:
                return wifi(sub, p);
            case 0x0B:
                zone = firmware < VersionConfig.requiredVersion ? p[0] - 12 : p[0];
                return ok(1);
            case 0x0C:
                StringBuilder hex = new StringBuilder();
                for (byte b : p) {
                    hex.append(String.format("%02X", b));
                }
                userId = hex.toString();
                return ok(1);
            case 0x0E:
                if (sub == 1) {
                    server = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
                }
                return join((byte) sub, ascii(server));
            case 0x0F:
                return new byte[]{0, 1, (byte) 220, 0, 70, 32, 1, 1, 1, 1, 0};
            case 0x10:
                if (sub == 1) {
                    System.arraycopy(p, 1, errorSwitches, 0, 4);
                }
                return flagged() ? join((byte) sub, join((byte) 1, errorSwitches)) : join((byte) sub, errorSwitches);
            case 0x17:
                if (sub == 1) {
                    maxCurrent = p[1] & 0xFF;
                }
                return new byte[]{(byte) sub, 1, (byte) maxCurrent};
            case 0x18:
                int logId = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                byte[] head = {0, p[1], p[2]};
                if (logId < 1 || logId > logs.size()) {
                    return head;
                }
                byte[] log = logs.get(logId - 1);
                byte[] out = Arrays.copyOf(head, 3 + log.length);
                System.arraycopy(log, 0, out, 3, log.length);
                return out;
            case 0x1B:
                if (sub == 1) {
                    books = p.clone();
                }
                return books != null ? books : new byte[32];
            default:
                return null;
        }
    }

    /** Command 5: charging power and start, finish, unlock, power curves and cancelling bookings. */
    private byte[] command(int sub, byte[] p) {
        switch (sub) {
            case 1:
                power = (short) ((p[1] & 0xFF) | (p[2] << 8)) / 10f;
                if (!charging) {
                    charging = true;
                    chargeStart = now();
                }
                break;
            case 2:
                if (charging) {
                    charging = false;
                    logs.add(history(chargeStart, now()));
                }
                break;
            case 10:
            case 13:
                curve = p.clone();
                break;
            case 12:
                books = null;
                break;
            default:
                break;
        }
        return new byte[]{(byte) sub, 1, (byte) (curve == null ? 0 : curve.length)};
    }

    /** A charging record (log type 2): times in seconds, voltage, currents in tenths. */
    private byte[] history(long startMs, long endMs) {
        int current = Math.round(current() * 10);
        ByteBuffer record = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).putInt((int) (startMs / 1000)).putInt((int) (endMs / 1000));
        record.putShort((short) 230).putShort((short) current).putShort((short) current).putShort((short) current);
        record.putShort((short) 2300).putInt((int) (endMs / 1000)).put((byte) 0).put((byte) 0).put((byte) 0);
        return record.array();
    }

    private float current() {
        float kw = power > 0 ? power : 7.0f;
        return Math.min(maxCurrent, kw * 1000 / 230);
    }

    /** The state report (0x06), in the long layout from firmware VersionConfig.stateVersion on. */
    private byte[] state() {
        boolean longLayout = firmware >= VersionConfig.stateVersion;
        ByteBuffer s = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        s.put((byte) (charging ? 2 : 1)).put((byte) (charging ? 0x05 : 0x01));
        float kwTenths = charging ? current() * 230 / 100 : 0;
        int seconds = charging ? (int) ((now() - chargeStart) / 1000) : 0;
        s.putShort((short) 2300).putShort((short) Math.round(charging ? current() * 10 : 0));
        s.putShort((short) Math.round(kwTenths)).putInt(seconds);
        // The energy so far, in tenths of a kWh: the power over the charging time.
        s.putShort((short) Math.round(kwTenths * seconds / 3600)).putShort((short) (250 + 400)).putShort((short) 450);
        if (longLayout) {
            s.put((byte) (charging ? 1 : 0)).put((byte) 0);
        }
        s.put((byte) 0).put((byte) 0);
        return Arrays.copyOf(s.array(), s.position());
    }

    /** Command 8: status (0), SSID (1), password (2), connect or drop (3), SSID read (4). */
    private byte[] wifi(int sub, byte[] p) {
        String text = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
        switch (sub) {
            case 0:
                return new byte[]{0, (byte) wifiState, 0};
            case 1:
                ssid = text;
                return new byte[]{1};
            case 2:
                password = text;
                return new byte[]{2};
            case 3:
                wifiState = p[1] == 1 && !ssid.isEmpty() ? 2 : 0;
                return new byte[]{3};
            case 4:
                return join((byte) 4, ascii(ssid));
            default:
                return null;
        }
    }

    /** The payload of the last power curve (sub-command 10 or 13): sub, start, end, mask, powers. */
    public synchronized byte[] curve() {
        return curve;
    }

    public synchronized String wifiPassword() {
        return password;
    }

    /** What the charger's clock, zone and user id were set to, as text. */
    public String settings() {
        return "time=" + clockMs + " zone=" + zone + " userId=" + userId;
    }

    // The boot loader: a header block (0x01, 133 bytes), data blocks (0x02, 1029 bytes), EOT, then
    // an empty header block ends the batch.
    private void bootLoader(byte[] data) {
        if (data.length == 2 && data[0] == 0x18 && data[1] == 0x18) {
            boot = false;
            aborted = true;
            return;
        }
        if (data.length == 1 && data[0] == 0x04) {
            send(new byte[]{0x06});
            send(new byte[]{'C'});
            return;
        }
        received.write(data, 0, data.length);
        byte[] buffer = received.toByteArray();
        int size = buffer[0] == 0x01 ? 133 : buffer[0] == 0x02 ? 1029 : -1;
        if (size < 0) {
            // Bytes that start no block, such as a command frame, are dropped.
            received.reset();
            return;
        }
        if (buffer.length < size) {
            return;
        }
        received.reset();
        int length = size - 5;
        boolean intact = (buffer[1] & 0xFF) == (~buffer[2] & 0xFF)
                && crc(buffer, 3, length) == ((buffer[size - 2] & 0xFF) << 8 | (buffer[size - 1] & 0xFF));
        if (!intact) {
            send(new byte[]{0x15});
            return;
        }
        if (size == 133 && buffer[3] == 0) {
            boolean whole = image.size() >= imageLength && imageLength >= 0;
            byte[] bytes = image.toByteArray();
            for (int i = Math.max(imageLength, 0); i < bytes.length; i++) {
                whole &= bytes[i] == 0;
            }
            boot = false;
            send(ascii(whole ? "[BOOT:OK]" : "ERR"));
        } else if (size == 133) {
            int nul = 3;
            while (buffer[nul] != 0) {
                nul++;
            }
            int end = nul + 1;
            while (buffer[end] != 0) {
                end++;
            }
            imageLength = Integer.parseInt(new String(buffer, nul + 1, end - nul - 1, StandardCharsets.US_ASCII));
            nextBlock = 1;
            send(new byte[]{0x06});
            send(new byte[]{'C'});
        } else if ((buffer[1] & 0xFF) == (nextBlock & 0xFF)) {
            image.write(buffer, 3, length);
            nextBlock++;
            send(new byte[]{0x06});
        } else {
            send(new byte[]{0x15});
        }
    }

    /** CRC-16/XMODEM: polynomial 0x1021, initial value 0, most significant bit first. */
    private static int crc(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** The firmware the boot loader accepted last, trimmed to the header's length. */
    public byte[] firmwareImage() {
        return Arrays.copyOf(image.toByteArray(), Math.max(imageLength, 0));
    }
}
