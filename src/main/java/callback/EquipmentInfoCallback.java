/*
 * All three replies arrive through the single onEquipmentInfo method as an EquipmentInfo.
 */
package callback;

import com.ixreno.common.sdk.equipment.EquipmentInfo;

/**
 * The id, number or firmware versions (0x00, 0x01, 0x02).
 */
public interface EquipmentInfoCallback extends Callback {
    void onEquipmentInfo(EquipmentInfo info);
}
