/*
 * Hands on the rated parameters as one DeviceParamsInfo; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.DeviceParamsInfo;

/**
 * The rated parameters (0x0F).
 */
public interface DeviceParamsCallback extends Callback {
    void onDeviceParams(DeviceParamsInfo deviceParamsInfo);
}
