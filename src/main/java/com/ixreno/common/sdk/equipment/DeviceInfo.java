/*
 * Holds three string settings for a device; all three have setters, but only the server value can
 * be read back, through getDeviceServer.
 */
package com.ixreno.common.sdk.equipment;

public class DeviceInfo {
    private String deviceSN;
    private String deviceCode;
    private String deviceServer;

    public String getDeviceServer() {
        return deviceServer;
    }

    public void setDeviceCode(String code) {
        deviceCode = code;
    }

    public void setDeviceSN(String SN) {
        deviceSN = SN;
    }

    public void setDeviceServer(String server) {
        deviceServer = server;
    }
}
