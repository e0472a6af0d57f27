/*
 * Both replies arrive through the one onDeviceInfo method, carried in a DeviceInfo.
 */
package callback;

import com.ixreno.common.sdk.equipment.DeviceInfo;

/**
 * The server or the code and serial number (0x0D, 0x0E).
 */
public interface DeviceInfoCallback extends Callback {
    void onDeviceInfo(DeviceInfo deviceInfo);
}
