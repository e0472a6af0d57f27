/*
 * One short example for the library parts that code outside this project calls: it does their
 * callers' part under Robolectric and prints what they compute. Run it as the README says:
 *   mvn -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false -Dfile=examples/pixel.webp
 * It sits in package net.ixrino because ConnectivityReceiver is package-private.
 */
package net.ixrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.DisplayCutout;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import image.webp.WebpExtractor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import window.display.DisplayCutoutHelper;
import window.display.DisplayHelper;
import window.display.MultiWindowChecker;
import window.display.UiContextResolver;

/**
 * Runs under Robolectric; the file to parse comes from the "file" system property.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws IOException {
        // The three parts run in order and share only the activity. A file that fails to sniff
        // ends its own part early, but the display part still runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectivity(activity);
        webp(Files.readAllBytes(Paths.get(System.getProperty("file"))));
        display(activity);
    }

    private static void connectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver is registered for CONNECTIVITY_ACTION with a listener that prints the type
        // it is handed, so each broadcast below shows one result.
        context.registerReceiver(new ConnectivityReceiver(type -> System.out.println(" -> " + type), manager, context),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each row pairs a printed label with the NetworkInfo to make active. Null means no active
        // network at all, and the mobile rows differ only by subtype.
        Object[][] networks = {
                {"no network", null},
                {"Wi-Fi", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)},
                {"mobile EDGE", mobile(TelephonyManager.NETWORK_TYPE_EDGE)},
                {"mobile UMTS", mobile(TelephonyManager.NETWORK_TYPE_UMTS)},
                {"mobile LTE", mobile(TelephonyManager.NETWORK_TYPE_LTE)},
                {"mobile NR", mobile(TelephonyManager.NETWORK_TYPE_NR)},
        };
        for (Object[] network : networks) {
            // Printed without a newline, so the listener's " -> " output completes the same line.
            System.out.print("network " + network[0] + ": ");
            // The active network is set before the broadcast, so the receiver sees this row's
            // network when it runs.
            shadowOf(manager).setActiveNetworkInfo((NetworkInfo) network[1]);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper. Idling it here runs the receiver before
            // the next row replaces the network, which keeps each output beside its label.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A connected mobile network with the given TelephonyManager subtype.
     */
    private static NetworkInfo mobile(int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
    }

    private static ExtractorInput input(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        // Adapts the stream to DataReader: the stream's -1 at the end becomes
        // C.RESULT_END_OF_INPUT, the value extractors expect instead.
        DataReader reader = (buffer, offset, length) -> {
            int read = stream.read(buffer, offset, length);
            return read < 0 ? C.RESULT_END_OF_INPUT : read;
        };
        // Starts at position 0 with the full length known, so the extractor can see the input's
        // size.
        return new DefaultExtractorInput(reader, 0, bytes.length);
    }

    private static void webp(byte[] bytes) throws IOException {
        WebpExtractor extractor = new WebpExtractor();
        // sniff reads from the input it is given, so this input is used only for sniffing and a
        // fresh one is made for the read loop.
        boolean accepted = extractor.sniff(input(bytes));
        System.out.println("webp sniff: " + accepted);
        if (!accepted) {
            return;
        }
        // A TrackOutput that keeps no data. It prints the format and each sample's size, and reads
        // or skips the sample bytes so the extractor can advance.
        TrackOutput track = new TrackOutput() {
            @Override
            public void format(Format format) {
                System.out.println("webp track format: " + format.sampleMimeType);
            }

            @Override
            public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
                // Reads into a throwaway buffer; the count read, or C.RESULT_END_OF_INPUT, goes
                // back to the extractor.
                return input.read(new byte[length], 0, length);
            }

            @Override
            public void sampleData(ParsableByteArray data, int length, int part) {
                data.skipBytes(length);
            }

            @Override
            public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                System.out.println("webp sample: " + size + " bytes");
            }
        };
        // Every track id and type gets the same printing TrackOutput; the end of tracks and the
        // seek map are ignored.
        extractor.init(new ExtractorOutput() {
            @Override
            public TrackOutput track(int id, int type) {
                return track;
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekMap(SeekMap seekMap) {
            }
        });
        // A new input from position 0, since the one passed to sniff was already read from.
        ExtractorInput input = input(bytes);
        // The holder is passed because read requires one; the loop does not consult it.
        PositionHolder position = new PositionHolder();
        while (extractor.read(input, position) != Extractor.RESULT_END_OF_INPUT) {
            // Reads to the end.
        }
    }

    private static void display(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize fills the Point in place, and the size is printed from it.
        DisplayHelper.INSTANCE.getRealSize(display, size);
        System.out.println("display real size: " + size.x + " x " + size.y);
        // A cutout with safe insets left 0, top 84, right 0 and bottom 48, plus one bounding
        // rectangle across the top that is 240 wide and 84 high, matching the top inset.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 84, 0, 48), null, new Rect(420, 0, 660, 84), null, null);
        System.out.println("cutout safe insets: left " + DisplayCutoutHelper.INSTANCE.getSafeInsetLeft(cutout)
                + ", top " + DisplayCutoutHelper.INSTANCE.getSafeInsetTop(cutout)
                + ", right " + DisplayCutoutHelper.INSTANCE.getSafeInsetRight(cutout)
                + ", bottom " + DisplayCutoutHelper.INSTANCE.getSafeInsetBottom(cutout));
        // Printed before and after the shadow enters multi-window mode, so the two lines show how
        // the checker follows that flag.
        System.out.println("multi-window: " + MultiWindowChecker.INSTANCE.isInMultiWindowMode(activity));
        shadowOf(activity).setInMultiWindowMode(true);
        System.out.println("multi-window after entering it: " + MultiWindowChecker.INSTANCE.isInMultiWindowMode(activity));
        // The activity is wrapped in a plain ContextWrapper, so the printed result shows what the
        // resolver makes of a context that is not itself the activity.
        System.out.println("UI context of a wrapped activity: " + UiContextResolver.INSTANCE.findUiContext(new ContextWrapper(activity)));
        // An IllegalArgumentException from the application context is caught and printed as none;
        // if the call returns instead, nothing is printed.
        try {
            UiContextResolver.INSTANCE.findUiContext(activity.getApplicationContext());
        } catch (IllegalArgumentException e) {
            System.out.println("UI context of the application: none (" + e.getMessage() + ")");
        }
    }
}
