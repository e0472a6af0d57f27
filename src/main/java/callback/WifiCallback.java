/*
 * Wi-Fi replies come as a state number through onState or as an SSID through onSsid.
 */
package callback;

/**
 * The charger's Wi-Fi: a state number, or the SSID it holds (0x08).
 */
public interface WifiCallback extends Callback {
    void onState(int state);

    void onSsid(String ssid);
}
