/*
 * Tests scanning, connecting, disconnecting and adapter state through the plugin's method and
 * event channels. Robolectric shadows of the adapter, scanner and app permissions set up each
 * case. Every test starts with Bluetooth on, permissions granted and the charger EC-1001
 * advertising. Some tests add advertisers, withdraw a permission or switch the adapter off.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import standin.Charger;

/** Scanning, connecting and the link's state, through the plugin. */
public class ConnectionJobsTest extends PluginHarness {

    @Test
    public void scanReportsOnlyChargersByName() {
        new Charger("Headphones", "00:11:22:33:44:66").advertise(activity);
        new Charger("EW-C7", "00:11:22:33:44:77").advertise(activity);
        // Each scan hit arrives as its own event. The test waits for the first, then 200 ms for
        // the rest, and searches every recorded event, so only names decide what passes.
        send("scanBluetoothList");
        event("blueToothName");
        host.waitMs(200);
        String all = host.events.toString();
        assertTrue(all, all.contains("{\"blueToothName\":\"EC-1001\"}") && all.contains("EW-C7") && !all.contains("Headphones"));
    }

    @Test
    public void closeScanStopsTheScan() {
        send("scanBluetoothList");
        // The active scanner is reached through its Robolectric shadow so the number of running
        // scans can be counted before and after closing.
        ShadowBluetoothLeScanner scanner = Shadow.extract(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        send("closeScanBlueTooth");
        assertEquals(0, scanner.getActiveScans().size());
    }

    @Test
    public void connectReportsConnectedAndTheLinkIsUp() {
        // Before any connect, bleIsConnected answers code 1 with "not"; after connect it answers
        // code 0 with "ok".
        assertEquals("{\"code\":1,\"msg\":\"bleIsConnected not\"}", call("bleIsConnected"));
        connect();
        assertEquals("{\"code\":0,\"msg\":\"bleIsConnected ok\"}", call("bleIsConnected"));
    }

    @Test
    public void connectRefusalsReportError() {
        // Three refusals each end in connectStatus "1": an empty name, denied fine location and an
        // adapter that is off. The permission is granted again before the third case, so only the
        // adapter is the cause there.
        send("connectBluetooth", "blueToothName", "");
        assertEquals("{\"connectStatus\":\"1\"}", event("connectStatus"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send("connectBluetooth", "blueToothName", "EC-1001");
        assertEquals("{\"connectStatus\":\"1\"}", event("connectStatus"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bluetooth(false);
        send("connectBluetooth", "blueToothName", "EC-1001");
        assertEquals("{\"connectStatus\":\"1\"}", event("connectStatus"));
    }

    @Test
    public void disconnectReportsDisconnected() {
        connect();
        send("disconnectBluetooth");
        assertEquals("{\"disconnectBluetooth\":\"0\"}", event("disconnectBluetooth"));
        assertEquals("{\"code\":1,\"msg\":\"bleIsConnected not\"}", call("bleIsConnected"));
    }

    @Test
    public void resetDisconnectsWhenConnectedElseScansAgain() {
        // With no link, resetBlueTooth scans and reports the charger's name; once connected, the
        // same call disconnects instead.
        send("resetBlueTooth");
        assertEquals("{\"blueToothName\":\"EC-1001\"}", event("blueToothName"));
        connect();
        send("resetBlueTooth");
        assertEquals("{\"disconnectBluetooth\":\"0\"}", event("disconnectBluetooth"));
    }

    @Test
    public void adapterStateReachesTheEventChannel() {
        bluetooth(false);
        // Adapter off is reported as bleStateOff "1" and on as bleStateOn "0". Each is searched
        // from event 0 for up to 2 s.
        assertEquals("{\"bleStateOff\":\"1\"}", host.awaitEvent("bleStateOff", 0, 2000));
        bluetooth(true);
        assertEquals("{\"bleStateOn\":\"0\"}", host.awaitEvent("bleStateOn", 0, 2000));
        // Once the Dart side cancels its listen, an adapter change adds no event; the 100 ms wait
        // gives the broadcast time to be handled.
        host.cancel("charging_bt_event");
        int before = host.events.size();
        bluetooth(false);
        host.waitMs(100);
        assertEquals(before, host.events.size());
    }

    @Test
    public void chargingCommandsWithoutALink() {
        assertEquals("{\"code\":1,\"msg\":\"not connect\"}", call("turnOnCharging"));
        // Without a link, unlock answers code 1 with no msg, unlike the other two commands.
        assertEquals("{\"code\":1}", call("unlock"));
        assertEquals("{\"code\":1,\"msg\":\"not connect\"}", call("cancelAppointment"));
    }

    @Test
    public void engineDetachesWithoutAnActivity() {
        // A plugin attached to the engine only, never to an activity, must detach without
        // throwing; reaching the end is the whole check.
        BluetoothChargingPlugin engineOnly = new BluetoothChargingPlugin();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), host);
        engineOnly.onAttachedToEngine(binding);
        engineOnly.onDetachedFromEngine(binding);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown method name gets the host's notImplemented answer rather than an error.
        assertEquals("notImplemented", call("noSuchMethod"));
    }
}
