/*
 * Each log record arrives as one LogInfo through onLog; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.log.LogInfo;

/**
 * One log record (0x18, 0x19).
 */
public interface LogCallback extends Callback {
    void onLog(LogInfo logInfo);
}
