/*
 * Hands on the usage counters as one DeviceHistoryInfo; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.DeviceHistoryInfo;

/**
 * The usage counters (0x1A).
 */
public interface HistoryCallback extends Callback {
    void onHistoryInfo(DeviceHistoryInfo info);
}
