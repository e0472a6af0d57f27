/*
 * Base for the bridge tests. Before each test it builds a Robolectric activity, turns the adapter
 * on and grants location and Bluetooth permissions. It attaches a new BluetoothChargingPlugin
 * through FlutterHost, listens on charging_bt_event and has charger EC-1001 advertise. send() and
 * call() issue methods on charging_bt, and event() searches only events recorded since the latest
 * send. After each test the EquipmentManager instance is disconnected.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import ble.equipment.EquipmentManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Charger;
import standin.FlutterHost;

/** The real plugin attached through the Flutter host stand-in, one charger stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    protected Activity activity;
    protected FlutterHost host;
    protected BluetoothChargingPlugin plugin;
    protected Charger charger;
    /**
     * Index into host.events at the latest send; event() searches from here so older events cannot
     * match.
     */
    private int mark;

    @Before
    public void attach() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset before anything attaches, so the plugin sees a new host process state.
        FlutterHost.freshProcess();
        bluetooth(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        host = new FlutterHost(activity, null);
        plugin = new BluetoothChargingPlugin();
        host.attach(plugin);
        // Listening starts before any call so every event a test causes is recorded.
        host.listen("charging_bt_event");
        charger = new Charger("EC-1001", "00:11:22:33:44:55");
        charger.advertise(activity);
    }

    @After
    public void detach() {
        // EquipmentManager is reached through getInstance rather than through the plugin, so its
        // link is dropped explicitly. The short wait lets the disconnect land before the next
        // test.
        EquipmentManager.getInstance().disconnectEquipment(null);
        host.waitMs(20);
    }

    /** A Dart call with key, value pairs as its arguments; its answer, or null after 5 s. */
    protected String call(String method, Object... keyValues) {
        return send(method, keyValues).await(5000);
    }

    /** A Dart call whose answer, if any, is not waited for. */
    protected FlutterHost.Reply send(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key and value, so keyValues needs an even length and each key must
        // be a String.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The mark is taken before the call so events the call triggers straight away still count.
        mark = host.events.size();
        return host.call("charging_bt", method, arguments);
    }

    /** The first event holding key since the last call, or null after 8 s. */
    protected String event(String key) {
        return host.awaitEvent(key, mark, 8000);
    }

    protected void connect() {
        // Each step is asserted, so a test fails here when scanning or connecting fails, not
        // later.
        send("scanBluetoothList");
        assertEquals("{\"blueToothName\":\"EC-1001\"}", event("blueToothName"));
        send("connectBluetooth", "blueToothName", "EC-1001");
        assertEquals("{\"connectStatus\":\"0\"}", event("connectStatus"));
    }

    /** Connects and waits until the firmware version request that follows is answered. */
    protected void connectAndSettle() {
        connect();
        // 1.5 s lets the version request sent after connecting get its answer before a test
        // continues.
        host.waitMs(1500);
    }

    protected void bluetooth(boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        int state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        // Both the enabled flag and the state are set, then ACTION_STATE_CHANGED carries the new
        // state to receivers listening for adapter changes.
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(state);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }
}
