/*
 * Drives EquipmentManager directly. After connecting through the harness, the tests mute the
 * Charger and feed hand-built bytes to the manager's GATT callback as if the charger had sent
 * them. Every callback appends to one list, so the order of what was heard is checked with a
 * single comparison. The tests cover request-queue matching and timeout, reply layouts for
 * firmware version 2, and the update's NAK and resend limits.
 */
package ble.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bridge.PluginHarness;

import callback.EquipmentInfoCallback;
import callback.MaxCurrentCallback;

import com.ixreno.common.sdk.equipment.EquipmentInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import peripheral.OtaListener;

/** The manager's request queue, its reply layouts by firmware version and the update's NAK rule. */
public class EquipmentRulesTest extends PluginHarness {
    /**
     * A copy-on-write list, so additions from whichever thread runs the callbacks are seen by the
     * test thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private final MaxCurrentCallback maxCurrent = new MaxCurrentCallback() {
        @Override
        public void onMaxCurrent(int value) {
            heard.add("max " + value);
        }

        @Override
        public void onFailure(String error) {
            heard.add("max failed " + error);
        }
    };

    private final EquipmentInfoCallback settings = new EquipmentInfoCallback() {
        @Override
        public void onEquipmentInfo(EquipmentInfo info) {
            heard.add("settings");
        }

        @Override
        public void onFailure(String error) {
            heard.add("settings failed " + error);
        }
    };

    /**
     * Values are given as ints so bytes from 0x80 up can be written without casts; each is
     * truncated to a byte.
     */
    private void reply(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        EquipmentManager.getInstance().gattCallback.onCharacteristicChanged(null, null, bytes);
    }

    @Test
    public void oneMatchingReplyCompletesOneRequest() {
        connectAndSettle();
        charger.mute = true;
        EquipmentManager.getInstance().requestMaxCurrent(maxCurrent);
        EquipmentManager.getInstance().requestEquipmentInfo(settings);
        host.waitMs(2000);
        // A well-formed reply for a different command completes nothing: max current, first in the
        // queue, still waits, and settings, queued behind it, is not completed either.
        reply(0xA1, 0x02, 9, 0x12, 1, 5, 0x23, 2, 6, 0x34, 1, 7);
        assertEquals("[]", heard.toString());
        // Command 0x17 (23) matches the max current frame's command byte; the last byte, 20, is
        // the value passed to onMaxCurrent.
        reply(0xA1, 0x17, 3, 0, 1, 20);
        assertEquals("[max 20]", heard.toString());
    }

    @Test
    public void fifteenUnansweredWritesTimeTheRequestOutAndTheNextIsStillSent() {
        connectAndSettle();
        charger.mute = true;
        EquipmentManager.getInstance().requestMaxCurrent(maxCurrent);
        EquipmentManager.getInstance().requestEquipmentInfo(settings);
        // With the charger silent, the first request fails with "time out" after its unanswered
        // writes, and settings is not yet answered.
        host.waitMs(20000);
        assertEquals("[max failed time out]", heard.toString());
        charger.mute = false;
        // Once unmuted, the queued settings request still goes out and completes, so a timeout
        // does not stall the queue.
        host.waitMs(2500);
        assertEquals("[max failed time out, settings]", heard.toString());
    }

    @Test
    public void olderFirmwareUsesTheLayoutsWithoutSuccessFlag() {
        // With firmware 2, the controller type still reads one less (4 in, 3 out). nantangSwitch
        // turns key 31 on and leaves 14 at 0.
        charger.firmware = 2;
        connectAndSettle();
        assertEquals("{\"code\":0,\"controllerType\":4}", call("setControllerConfig", "controllerType", 4));
        assertEquals("{\"getControllerConfig\":3,\"msg\":\"getControllerConfig ok\"}", call("getControllerConfig"));
        String set = call("setEquipmentERRConfig", "nantangSwitch", true);
        assertTrue(set, set.contains("\\\"31\\\":1") && set.contains("\\\"14\\\":0"));
        assertEquals("{\"code\":0}", call("syncTimezone", "zone", -5));
        assertTrue(charger.settings(), charger.settings().contains("zone=-5"));
    }

    private final OtaListener update = new OtaListener() {
        @Override
        public void onFileError(String error) {
            heard.add(error);
        }

        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onProgress(int progress) {
            heard.add("progress");
        }

        @Override
        public void onError(String error) {
            heard.add(error);
        }
    };

    /** Starts an update of one block with the charger muted; its replies come from the test. */
    private void startUpdate(OtaListener listener) throws Exception {
        java.io.File file = java.io.File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), new byte[100]);
        charger.mute = true;
        EquipmentManager.getInstance().setOtaListener(listener);
        EquipmentManager.getInstance().startOtaUpdate(file.getPath(), file.getName());
    }

    @Test
    public void sixthNakOfEachUpdateEndsIt() throws Exception {
        connectAndSettle();
        // The NAK count restarts with each update. Both times five NAKs leave the list unchanged
        // and the sixth adds one "Loss of communication": sizes 0 then 1, and 1 then 2.
        for (int update = 1; update <= 2; update++) {
            startUpdate(this.update);
            for (int i = 0; i < 5; i++) {
                reply(0x15);
            }
            assertEquals(update - 1, heard.size());
            reply(0x15);
            assertEquals(update, heard.size());
        }
        assertEquals("[Loss of communication, Loss of communication]", heard.toString());
        // With no listener, six NAKs still end the update and clear otaActive without throwing.
        startUpdate(null);
        for (int i = 0; i < 6; i++) {
            reply(0x15);
        }
        assertFalse(EquipmentManager.getInstance().otaActive);
    }

    @Test
    public void ninthResendOfABlockEndsTheUpdate() throws Exception {
        connectAndSettle();
        startUpdate(update);
        // 'C' is the XMODEM-CRC request and 0x06 the ACK, which reports progress once. After the
        // ACK, ten further 'C' requests leave the list at [progress], and the eleventh ends the
        // update with "retry count limit". The 150 ms pauses space the requests out.
        reply('C');
        reply(0x06);
        reply('C');
        for (int i = 0; i < 9; i++) {
            reply('C');
            host.waitMs(150);
        }
        assertEquals("[progress]", heard.toString());
        reply('C');
        assertEquals("[progress, retry count limit]", heard.toString());
    }
}
