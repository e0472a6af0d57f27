/*
 * Hands on the CP thresholds as one CPConfigInfo; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.CPConfigInfo;

/**
 * The CP voltage thresholds (0x11).
 */
public interface CpConfigCallback extends Callback {
    void onCpConfig(CPConfigInfo info);
}
