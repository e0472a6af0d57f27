/*
 * The host's part, as one short example: creates the real BluetoothChargingPlugin, attaches it as
 * Flutter does through the host stand-in, and runs a file of lines a user writes against charger
 * stand-ins, printing each reply and event as it arrives. Run it as the README says:
 *   mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false -Dscript=examples/sample.txt
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.bridge.BluetoothChargingPlugin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Charger;
import standin.FlutterHost;

/**
 * Runs under Robolectric, so the Activity, the system services and their shadows used below all
 * exist in the JVM. The script path comes from the "script" system property, and a missing
 * property makes Paths.get fail before any line runs.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Every "wifi scan" line of one run adds to this list, which is never cleared, so the scan
     * results set on the Wi-Fi manager grow line by line.
     */
    private final List<ScanResult> wifiScan = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a live activity
        // when the plugin is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is handed System.out::println as its output, so its output and this script's
        // echo share one stream.
        FlutterHost host = new FlutterHost(activity, System.out::println);
        FlutterHost.freshProcess();
        // Bluetooth is turned on before attach, so the adapter already reports on when the plugin
        // starts; a script can switch it later with "bluetooth off".
        bluetooth(activity, true);
        host.attach(new BluetoothChargingPlugin());
        // The lines are read all at once and run in file order. Each line finishes before the next
        // starts, and time passes only where a "wait" line asks.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three words: the command, its first argument, and the rest of
            // the line untouched, so JSON with spaces stays whole. For example, call connect
            // {"id": 7} gives call, connect and {"id": 7}. A line lacking a word that its case
            // reads throws and ends the run.
            String[] word = line.split("\\s+", 3);
            switch (word[0]) {
                case "call":
                    // The third word is parsed as one JSON value and converted by toJava; with no
                    // third word the method is called with null arguments.
                    host.call("charging_bt", word[1], word.length > 2 ? toJava(new JSONTokener(word[2]).nextValue()) : null);
                    break;
                case "listen":
                    host.listen("charging_bt_event");
                    break;
                case "cancel":
                    host.cancel("charging_bt_event");
                    break;
                case "wait":
                    host.waitMs(Long.parseLong(word[1]));
                    break;
                case "charger":
                    // The rest splits on spaces: its first word goes with word[1] to the Charger
                    // constructor, and an optional second word, parsed as an int, sets firmware.
                    // For example, "charger C1 K2 5" builds Charger("C1", "K2") with firmware 5.
                    String[] rest = word[2].split("\\s+");
                    Charger charger = new Charger(word[1], rest[0]);
                    if (rest.length > 1) {
                        charger.firmware = Integer.parseInt(rest[1]);
                    }
                    charger.advertise(activity);
                    break;
                case "bluetooth":
                    bluetooth(activity, word[1].equals("on"));
                    break;
                case "gps":
                    // Any word but "on" disables the GPS provider.
                    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                            .setProviderEnabled(LocationManager.GPS_PROVIDER, word[1].equals("on"));
                    break;
                case "wifi":
                    wifi(activity, word);
                    break;
                case "locale":
                    // Both the JVM default and the activity's configuration get the tag, so code
                    // reading either sees it, as with "locale zh-CN".
                    Locale.setDefault(Locale.forLanguageTag(word[1]));
                    activity.getResources().getConfiguration().setLocale(Locale.forLanguageTag(word[1]));
                    break;
                case "permission":
                    // Short names get the android.permission. prefix, so "permission grant
                    // BLUETOOTH_SCAN" grants android.permission.BLUETOOTH_SCAN; any word other
                    // than "grant" denies.
                    String[] names = (word[2]).split("\\s+");
                    for (int i = 0; i < names.length; i++) {
                        names[i] = "android.permission." + names[i];
                    }
                    if (word[1].equals("grant")) {
                        shadowOf(activity.getApplication()).grantPermissions(names);
                    } else {
                        shadowOf(activity.getApplication()).denyPermissions(names);
                    }
                    break;
                case "answer":
                    // "grant" answers yes and any other word answers no.
                    host.answerPermissions(word[1].equals("grant"));
                    break;
                default:
                    // An unknown command is reported, and the script goes on with its next line.
                    System.out.println("unknown line: " + line);
            }
        }
        // A final 200 ms wait after the last line, so replies still due are printed before the
        // test ends.
        host.waitMs(200);
    }

    /**
     * The shadow's enabled flag and state are set first, and the broadcast then carries the same
     * state. A receiver of ACTION_STATE_CHANGED and a later adapter query therefore agree; off
     * gives STATE_OFF.
     */
    private static void bluetooth(Activity activity, boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(on);
        int state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        shadowOf(adapter).setState(state);
        activity.getApplicationContext().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** wifi on|off, wifi connected SSID RSSI FREQUENCY, wifi scan SSID FREQUENCY LEVEL CAPABILITIES */
    private void wifi(Activity activity, String[] word) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Two words mean "wifi on" or "wifi off"; any word but "on" switches Wi-Fi off.
        if (word.length == 2) {
            wifi.setWifiEnabled(word[1].equals("on"));
            return;
        }
        String[] f = word[2].split("\\s+");
        // Any second word other than "connected" is read as a scan line.
        if (word[1].equals("connected")) {
            // Connection info takes SSID, RSSI and frequency from fields 0, 1 and 2, as in "wifi
            // connected Home -55 2437".
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadow = org.robolectric.shadow.api.Shadow.extract(info);
            shadow.setSSID(f[0]);
            shadow.setRssi(Integer.parseInt(f[1]));
            shadow.setFrequency(Integer.parseInt(f[2]));
            shadowOf(wifi).setConnectionInfo(info);
        } else {
            ScanResult result = new ScanResult();
            result.SSID = f[0];
            result.frequency = Integer.parseInt(f[1]);
            result.level = Integer.parseInt(f[2]);
            // The capabilities field is optional and is empty when absent.
            result.capabilities = f.length > 3 ? f[3] : "";
            wifiScan.add(result);
            // A copy of the whole list is set each time, so "wifi scan A 2412 -40" followed by
            // "wifi scan B 5180 -60" leaves both results visible.
            shadowOf(wifi).setScanResults(new ArrayList<>(wifiScan));
        }
    }

    /** JSON to what Dart's codec hands Java: maps, lists, Integer where it fits, else Long. */
    static Object toJava(Object json) throws Exception {
        // Objects become HashMaps, which do not keep key order, and arrays become ArrayLists, with
        // each value converted recursively.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // A Long within int range becomes an Integer, so 7L turns into 7 while 3000000000 stays a
        // Long.
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        // JSONObject.NULL becomes Java null; strings, booleans, doubles and Integers pass through
        // unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
