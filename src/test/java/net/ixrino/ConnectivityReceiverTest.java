/*
 * Drives the registered receiver through a series of active networks and checks the NetworkType
 * its callback reports for each. Each case sets the shadowed active NetworkInfo, sends the
 * connectivity broadcast and idles the main looper, then reads the last value handed to the
 * callback. The cases cover no network, a disconnected Wi-Fi, a connected Wi-Fi, four mobile
 * generations chosen by subtype, an unknown mobile subtype and an Ethernet type.
 */
package net.ixrino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A registered receiver hands its callback the phone's network type on each connectivity change. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The receiver's callback appends every type it is handed here; after() reads only the latest
     * one.
     */
    private final List<NetworkType> heard = new ArrayList<>();

    private NetworkType after(NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper. Without idling it, the receiver
        // would not have run yet, and heard would still hold the previous case's value or be
        // empty.
        ShadowLooper.idleMainLooper();
        // Throws IndexOutOfBoundsException if the receiver has reported nothing at all.
        return heard.get(heard.size() - 1);
    }

    private static NetworkInfo network(int type, int subtype, boolean connected) {
        // The detailed state and the plain state always agree, either both connected or both
        // disconnected. The fourth argument marks the network as available even when it is
        // disconnected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void broadcastReportsTheActiveNetworkType() {
        context.registerReceiver(new ConnectivityReceiver(heard::add, connectivity, context),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NetworkType.unReachable, after(null));
        // A Wi-Fi network that is present but not connected is reported as unreachable, the same
        // as no network at all.
        assertEquals(NetworkType.unReachable, after(network(ConnectivityManager.TYPE_WIFI, 0, false)));
        assertEquals(NetworkType.wifi, after(network(ConnectivityManager.TYPE_WIFI, 0, true)));
        assertEquals(NetworkType.moblie2G, after(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true)));
        assertEquals(NetworkType.moblie3G, after(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true)));
        assertEquals(NetworkType.moblie4G, after(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true)));
        assertEquals(NetworkType.moblie5G, after(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true)));
        assertEquals(NetworkType.moblieOther, after(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true)));
        // Ethernet is neither Wi-Fi nor mobile, yet it maps to moblieOther, the same result as an
        // unknown mobile subtype.
        assertEquals(NetworkType.moblieOther, after(network(ConnectivityManager.TYPE_ETHERNET, 0, true)));
    }
}
