/*
 * Tests firmware updates through the plugin. A random image is written to a temp file, and
 * otaUpgradeStart is sent with its path and name. The test then follows the otaProgress and
 * otaStatus events while the charger's boot loader collects the image, so its bytes can be
 * compared with the file. connectAndSettle is used so the version exchange after connecting ends
 * before the update begins.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Firmware updates through the plugin, taken by the charger stand-in's boot loader. */
public class OtaJobsTest extends PluginHarness {

    private File firmware(int size) throws Exception {
        byte[] bytes = new byte[size];
        // The fixed seed 7 makes each image the same on every run.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void updateSendsEveryBlockAndEndsWithSuccess() throws Exception {
        // 2500 bytes fill three 1024-byte blocks, so progress after the first and second block is
        // 33 and 66 (1/3 and 2/3, truncated).
        File file = firmware(2500);
        connectAndSettle();
        send("otaUpgradeStart", "path", file.getPath(), "name", file.getName());
        String status = host.awaitEvent("otaStatus", 0, 20000);
        assertEquals("{\"otaStatus\":0}", status);
        String events = host.events.toString();
        assertTrue(events, events.contains("{\"otaProgress\":33}") && events.contains("{\"otaProgress\":66}"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), charger.firmwareImage());
        File next = firmware(1500);
        send("otaUpgradeStart", "path", next.getPath(), "name", next.getName());
        // The second status is searched from just past the first, so the earlier success is not
        // counted again. The 1500-byte image takes two blocks.
        assertEquals("{\"otaStatus\":0}", host.awaitEvent("otaStatus", host.events.indexOf(status) + 1, 20000));
        assertArrayEquals(Files.readAllBytes(next.toPath()), charger.firmwareImage());
    }

    @Test
    public void stopAbortsTheUpdate() throws Exception {
        File file = firmware(5000);
        connectAndSettle();
        send("otaUpgradeStart", "path", file.getPath(), "name", file.getName());
        assertNotNull(host.awaitEvent("otaProgress", 0, 5000));
        send("otaUpgradeStop");
        host.waitMs(6500); // twice a whole update here
        assertTrue(charger.aborted);
        // After the stop, the collected image differs from the file and no success status was
        // emitted.
        assertFalse(Arrays.equals(Files.readAllBytes(file.toPath()), charger.firmwareImage()));
        assertFalse(host.events.contains("{\"otaStatus\":0}"));
        // The manager still answers ordinary requests after an aborted update.
        assertEquals("{\"maxCurrent\":32}", call("getDeviceMaxCurrent"));
    }

    @Test
    public void missingFileEndsWithFileError() {
        connectAndSettle();
        send("otaUpgradeStart", "path", "/no/such/fw.bin", "name", "fw.bin");
        // A path that does not exist ends with otaStatus 1, where a completed update gives 0.
        assertEquals("{\"otaStatus\":1}", event("otaStatus"));
        assertEquals("{\"maxCurrent\":32}", call("getDeviceMaxCurrent"));
    }
}
