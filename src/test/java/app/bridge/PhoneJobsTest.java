/*
 * Tests answers the plugin builds from the phone itself, with no charger link: the Bluetooth,
 * Wi-Fi and location switches, the permission requests, the locale and Wi-Fi details. Shadows set
 * each piece of phone state, and each method call reads it back through the method channel.
 * Denying fine location turns the Wi-Fi queries into error answers.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the plugin answers from the phone itself: switches, permissions, locale and Wi-Fi. */
public class PhoneJobsTest extends PluginHarness {

    private WifiManager wifi() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void switchesAnswerZeroOnAndOneOff() {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi().setWifiEnabled(true);
        // All three switch queries answer "0" when on and "1" when off.
        assertEquals("0", call("isOpenBluetooth"));
        assertEquals("0", call("isOpenWlan"));
        assertEquals("0", call("isOpenLocation"));
        bluetooth(false);
        wifi().setWifiEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("1", call("isOpenBluetooth"));
        assertEquals("1", call("isOpenWlan"));
        assertEquals("1", call("isOpenLocation"));
    }

    @Test
    public void requestBluetoothIsTrueOnceTheRequestCompleted() {
        standin.FlutterHost.Reply reply = send("requestBluetooth");
        // requestBluetooth answers "true" once the permission request completes, even when it is
        // refused. A result delivered straight to the plugin with request code 1001 and no
        // permissions answers "false".
        host.answerPermissions(false);
        assertEquals("true", reply.await(3000));
        reply = send("requestBluetooth");
        plugin.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals("false", reply.await(3000));
    }

    @Test
    public void requestFilePermissionIsTrue() {
        standin.FlutterHost.Reply reply = send("requestFilePermission");
        host.answerPermissions(true);
        assertEquals("true", reply.await(3000));
        // Once granted, a second requestFilePermission answers "true" with no permission answer
        // needed from the host.
        assertEquals("true", call("requestFilePermission"));
    }

    @Test
    public void localeIsTheLanguageCode() {
        activity.getResources().getConfiguration().setLocale(Locale.GERMANY);
        // Only the language code is returned, without the country.
        assertEquals("de", call("getLocale"));
    }

    @Test
    public void connectedWifiComesFromThePhone() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        // The SSID is set with quotes, as Android reports it, and the answer carries it without
        // them.
        shadow.setSSID("\"Home\"");
        shadow.setRssi(-55);
        shadow.setFrequency(2437);
        shadowOf(wifi()).setConnectionInfo(info);
        shadowOf(wifi()).setScanResults(Arrays.asList(scan("Home", 5180, -50, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", 2412, -80, "[ESS]")));
        // ssid and level -55 come from the connection info. Frequency 5180 and capabilities come
        // from the scan entry named Home, not from the connection's 2437. multipleSupport is false
        // because only one scan entry is named Home.
        assertEquals("{\"getConnectWifiInfo\":{\"frequency\":5180,\"capabilities\":\"[WPA2-PSK-CCMP][ESS]\",\"multipleSupport\":false,\"ssid\":\"Home\",\"level\":-55}}",
                call("getConnectWifiInfo"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location the answer is an error string naming the missing permission.
        assertEquals("error PERMISSION_DENIED: android.permission.ACCESS_FINE_LOCATION", call("getConnectWifiInfo"));
    }

    @Test
    public void otherWifiComesFromTheScanList() {
        shadowOf(wifi()).setScanResults(Arrays.asList(scan("Office", 2412, -70, "[WPA2]"), scan("Cafe", 2437, -80, "[ESS]"),
                scan("Office", 5180, -60, "[WPA3]")));
        // Two scan entries are named Office, so multipleSupport is true. The entry reported is the
        // 5180 MHz one at level -60, not the 2412 MHz one at -70.
        assertEquals("{\"getOtherWifiInfo\":{\"capabilities\":\"[WPA3]\",\"frequency\":5180,\"level\":-60,\"multipleSupport\":true,\"ssid\":\"Office\"}}",
                call("getOtherWifiInfo", "ssid", "Office"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("error PERMISSION_DENIED: android.permission.ACCESS_FINE_LOCATION", call("getOtherWifiInfo", "ssid", "Office"));
    }

    private static ScanResult scan(String ssid, int frequency, int level, String capabilities) {
        // ScanResult exposes these as public fields, so they are set directly.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }
}
