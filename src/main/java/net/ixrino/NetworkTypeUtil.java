/*
 * Classifies the active network in a fixed order of checks: no network or not connected first,
 * then Wi-Fi, then types that are not mobile, then mobile networks by TelephonyManager subtype
 * grouped into generations. Whatever matches no rule becomes moblieOther.
 */
package net.ixrino;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Names the phone's active network as Android defines it.
 */
final class NetworkTypeUtil {

    private NetworkTypeUtil() {
    }

    /**
     * Reads the active network afresh on each call, so the result reflects the moment of the call.
     */
    static NetworkType getNetworkType(ConnectivityManager connectivityManager, Context context) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as unReachable.
        if (info == null || !info.isConnected()) {
            return NetworkType.unReachable;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.wifi;
        }
        // Any type that is neither Wi-Fi nor mobile, such as Ethernet, lands in moblieOther.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.moblieOther;
        }
        // The subtype picks the generation. IWLAN is counted with LTE as moblie4G, and any subtype
        // not listed, including unknown, falls to moblieOther.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.moblie2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.moblie3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.moblie4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.moblie5G;
            default:
                return NetworkType.moblieOther;
        }
    }
}
