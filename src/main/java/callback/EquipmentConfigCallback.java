/*
 * Hands on the controller configuration as one EquipmentConfig; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.EquipmentConfig;

/**
 * The controller configuration (0x04).
 */
public interface EquipmentConfigCallback extends Callback {
    void onEquipmentConfig(EquipmentConfig equipmentConfig);
}
