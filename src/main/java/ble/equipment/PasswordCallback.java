/*
 * Chains the Wi-Fi password step. Any state reply sends Wi-Fi command 1 through the parent's
 * manager with the parent's callback, and a failure reports "connect fail" to that callback.
 */
package ble.equipment;

import callback.WifiCallback;

/**
 * After the password reply, whatever its code, sends command 1; that reply goes to the caller's
 * callback.
 */
class PasswordCallback implements WifiCallback {
    final SsidCallback parent;

    PasswordCallback(SsidCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSsid(String ssid) {

    }

    @Override
    public void onFailure(String error) {

        parent.callback.onFailure("connect fail");
    }

    @Override
    public void onState(int code) {
        parent.manager.sendWifiCommand(1, parent.callback);
    }
}
