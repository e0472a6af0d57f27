/*
 * Tests the plugin's charger-facing Dart methods end to end: each test first links to the charger
 * through the harness's connect(), then sends a method on the charging_bt channel. It checks the
 * direct answer, an event the call causes, or what the Charger object recorded. Some answers come
 * only as events, so those calls are sent without waiting and read with event(). Fixed waits give
 * the manager's timed steps time to finish before the next status read.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Requests the charger answers, each through the plugin, the manager and the charger stand-in. */
public class ChargerJobsTest extends PluginHarness {

    @Test
    public void wifiIsSetConnectedReadAndDropped() {
        connect();
        send("connectWifi", "ssid", "Home", "psw", "secret");
        // The 4.5 s wait covers the whole join, password step included; the open network below
        // needs only 3.5 s and stores an empty password.
        host.waitMs(4500);
        // Status code 2 is read after joining and code 0 after dropping, so one query shows both
        // ends of the link.
        assertEquals("{\"code\":2}", call("getWiFiStatus"));
        assertEquals("secret", charger.wifiPassword());
        // otaWifiInfo answers only through the event channel, so it is sent without waiting and
        // its btWifiName event is awaited.
        send("otaWifiInfo");
        assertEquals("{\"btWifiName\":\"Home\"}", event("btWifiName"));
        send("disConnectWifi");
        host.waitMs(3500);
        assertEquals("{\"code\":0}", call("getWiFiStatus"));
    }

    @Test
    public void wifiWithoutPasswordGoesStraightToConnect() {
        connect();
        send("connectWifi", "ssid", "Open", "psw", "");
        host.waitMs(3500);
        assertEquals("{\"code\":2}", call("getWiFiStatus"));
        assertEquals("", charger.wifiPassword());
    }

    @Test
    public void chargingIsStartedPoweredFinishedAndLogged() throws Exception {
        connect();
        assertEquals("{\"code\":0}", call("turnOnCharging"));
        assertEquals("{\"code\":0,\"msg\":\"updateChargingPower ok\"}", call("updateChargingPower", "power", "4.6"));
        assertEquals("{\"code\":0}", call("finishCharging"));
        assertEquals("{\"code\":0}", call("unlock"));
        // The reply's getLog value is itself a JSON string, so the record is parsed twice: once
        // for the outer object and once for the log inside it.
        JSONObject record = new JSONObject((String) new JSONObject(call("getDeviceLog", "logId", 1)).get("getLog"));
        // 4.6 kW at 230 V is 20 A; the end time is read as the duration too.
        assertEquals(20.0, record.getDouble("avgVoltage"), 0.01);
        assertEquals(record.getLong("endTime"), record.getLong("duration"));
    }

    @Test
    public void powerCurvesReachTheCharger() {
        connect();
        // Powers arrive as strings in kW and reach the charger in tenths: "3.5" becomes 35 and "7"
        // becomes 70. Byte 0 is 10 for durationCharge and 13 for appointmentCharging.
        assertEquals("{\"code\":0}", call("durationCharge", "start", 480, "end", 600, "length", 2, "powers", Arrays.asList("3.5", "7")));
        assertArrayEquals(new byte[]{10, 35, 70}, curve());
        assertEquals("{\"code\":0}", call("appointmentCharging", "start", 480, "end", 600, "length", 2, "powers", Arrays.asList("4.6", "11")));
        assertArrayEquals(new byte[]{13, 46, 110}, curve());
    }

    /** The charger's curve: its sub-command and two powers in tenths of a kW. */
    private byte[] curve() {
        byte[] curve = charger.curve();
        // Only bytes 0, 10 and 11 are compared; the rest of the curve goes unchecked.
        return new byte[]{curve[0], curve[10], curve[11]};
    }

    @Test
    public void bookingsAreEchoedReadAndCancelled() {
        connect();
        String books = "[{\"type\":1,\"customize\":[1,3,7],\"startTime\":480,\"endTime\":600,\"state\":1}]";
        // The books list returns as a JSON string value inside the answer, not as an array, so its
        // quotes are escaped in the expected echo.
        String echo = "{\"books\":\"" + books.replace("\"", "\\\"") + "\"}";
        assertEquals(echo, call("setDeviceBookInfo", "books", books, "timeZone", 8, "timestamp", 1700000000000L));
        send("getDeviceBookInfo");
        assertEquals(echo, event("books"));
        // After cancelAppointment the charger's book list reads back as "[]".
        assertEquals("{\"code\":0}", call("cancelAppointment"));
        send("getDeviceBookInfo");
        assertEquals("{\"books\":\"[]\"}", event("books"));
    }

    @Test
    public void maxCurrentIsSetAndRead() {
        connect();
        // Set and get answer in the same shape, so a value read back from the charger, not the
        // request, fills both.
        assertEquals("{\"maxCurrent\":16}", call("setDeviceMaxCurrent", "maxCurrent", 16));
        assertEquals("{\"maxCurrent\":16}", call("getDeviceMaxCurrent"));
    }

    @Test
    public void serverIsConfiguredAndReadBack() {
        connect();
        assertEquals("{\"code\":0}", call("configServer", "server", "ocpp.example:9000"));
        // setConfigServer is the call that reads back the server name stored by configServer.
        assertEquals("{\"serverName\":\"ocpp.example:9000\"}", call("setConfigServer"));
    }

    @Test
    public void timeZoneAndUserIdAreSent() {
        connect();
        assertEquals("{\"code\":0}", call("syncTime", "currentTimeMillis", 1700000000000L));
        assertEquals("{\"code\":0}", call("syncTimezone", "zone", -5));
        assertEquals("{\"code\":0}", call("setUserId", "userId", "0123456789ABCDEF0123"));
        // charger.settings() joins all three values, so this single check shows the time, zone and
        // user id each arrived.
        assertEquals("time=1700000000000 zone=-5 userId=0123456789ABCDEF0123", charger.settings());
    }

    @Test
    public void monitorStopsAndRestartsStateReports() {
        connect();
        call("turnOnCharging");
        // Charging is on, so state reports would flow. The 1.5 s wait lets a report already under
        // way arrive before counting; after that, 3 s with no new event shows the reports stopped.
        assertEquals("0", call("chargingMonitorStop"));
        host.waitMs(1500);
        int count = host.events.size();
        host.waitMs(3000);
        assertEquals(count, host.events.size());
        assertEquals("0", call("chargingMonitorStart"));
        // Restarting the monitor brings a fresh equipmentState report again, showing the charging
        // started above.
        String state = event("equipmentState");
        assertTrue(String.valueOf(state), String.valueOf(state).contains("\"pile\":2"));
    }

    @Test
    public void identityAndRatingsAreReported() {
        connect();
        assertEquals("{\"EquipmentId\":\"ID001122334455\"}", call("getEquipmentId"));
        // getEquipmentId answers directly and also emits the same object as an event.
        assertEquals("{\"EquipmentId\":\"ID001122334455\"}", event("EquipmentId"));
        assertEquals("{\"EquipmentNumber\":\"EC-1001-55\"}", call("getEquipmentNumber"));
        send("getDeviceParams");
        assertEquals("{\"deviceParams\":{\"pileType\":1,\"voltage\":220,\"power\":7,\"current\":32}}", event("deviceParams"));
        send("getEquipmentInfo");
        String info = event("equipmentInfo");
        assertTrue(info, info.contains("\"mainControlSoftware\":5") && info.contains("\"wifiSoftware\":7")
                && info.contains("\"mcbChipId\":2"));
    }

    @Test
    public void errorSwitchesAreSetAndRead() {
        connect();
        String set = call("setEquipmentERRConfig", "genericSwitch", true);
        // The switch map comes back escaped inside a string. genericSwitch turns keys 2 and 14 on
        // and leaves key 1 at 0.
        assertTrue(set, set.contains("\\\"2\\\":1") && set.contains("\\\"14\\\":1") && set.contains("\\\"1\\\":0"));
        assertEquals(set, call("readEquipmentERRConfig"));
        // Sent bare and not awaited; the next request still answering 32 shows the manager keeps
        // serving after it.
        send("setEquipmentERRConfig");
        assertEquals("{\"maxCurrent\":32}", call("getDeviceMaxCurrent"));
    }

    @Test
    public void controllerTypeIsSetAndReadLessOne() {
        connect();
        // Reading gives one less than was set: 3 goes in and 2 comes back. The older firmware test
        // sees 4 and 3 the same way.
        assertEquals("{\"code\":0,\"controllerType\":3}", call("setControllerConfig", "controllerType", 3));
        assertEquals("{\"getControllerConfig\":2,\"msg\":\"getControllerConfig ok\"}", call("getControllerConfig"));
    }
}
