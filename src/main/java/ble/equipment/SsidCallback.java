/*
 * Continues configureWifi once the SSID frame is answered. Any state reply, whatever its code,
 * sends the password through PasswordCallback, or sends Wi-Fi command 1 when there is no password.
 * SSID replies are ignored, and failures reach the caller as "connect fail".
 */
package ble.equipment;

import callback.WifiCallback;

class SsidCallback implements WifiCallback {
    final WifiCallback callback;
    final String password;
    final EquipmentManager manager;

    SsidCallback(EquipmentManager manager, String password, WifiCallback wifiCallback) {
        this.manager = manager;
        this.password = password;
        this.callback = wifiCallback;
    }

    @Override
    public void onSsid(String ssid) {

    }

    @Override
    public void onFailure(String error) {
        callback.onFailure("connect fail");
    }

    @Override
    public void onState(int code) {
        if (password == null || password.equals("")) {
            manager.sendWifiCommand(1, callback);
        } else {
            manager.sendPassword(password, new PasswordCallback(this));
        }
    }
}
