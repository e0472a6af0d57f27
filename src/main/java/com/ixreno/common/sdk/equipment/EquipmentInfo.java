/*
 * Describes a piece of equipment by two string identifiers plus chip, model, hardware and software
 * numbers for three separate boards, and ships the whole record across Android components as a
 * Parcel. A shared process-wide instance is available through getInstance, built lazily by a
 * nested holder class, while the public and Parcel constructors create independent objects.
 * Setters fill the record field by field; the getters and toString read it back. writeToParcel and
 * the Parcel constructor must list the two strings first and then the twelve ints in one shared
 * order.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentInfo implements Parcelable {

    /**
     * Either string may be null; writeString records null and readString returns null, so the
     * round trip keeps it.
     */
    private String equipmentId;
    private String equipmentNum;
    /**
     * The three groups main_control_*, mcb_* and wifi_* each keep chip, mode or model, hardware
     * and software numbers as ints.
     */
    private int main_control_chip;
    private int main_control_chip_model;
    private int main_control_hardware;
    private int main_control_software;
    private int mcb_chip_id;
    private int mcb_chip_mode;
    private int mcb_hardware;
    private int mcb_software;
    private int wifi_chip_id;
    private int wifi_chip_mode;
    private int wifi_hardware;
    private int wifi_software;

    public EquipmentInfo() {
    }

    /**
     * Mirrors writeToParcel line for line; since twelve of the fields are ints, a reordering is
     * not caught at runtime and just swaps values between fields.
     */
    protected EquipmentInfo(Parcel in) {
        equipmentId = in.readString();
        equipmentNum = in.readString();
        main_control_chip = in.readInt();
        main_control_chip_model = in.readInt();
        main_control_hardware = in.readInt();
        main_control_software = in.readInt();
        mcb_chip_id = in.readInt();
        mcb_chip_mode = in.readInt();
        mcb_hardware = in.readInt();
        mcb_software = in.readInt();
        wifi_chip_id = in.readInt();
        wifi_chip_mode = in.readInt();
        wifi_hardware = in.readInt();
        wifi_software = in.readInt();
    }

    public static final Creator<EquipmentInfo> CREATOR = new Creator<EquipmentInfo>() {
        @Override
        public EquipmentInfo createFromParcel(Parcel in) {
            return new EquipmentInfo(in);
        }

        @Override
        public EquipmentInfo[] newArray(int size) {
            return new EquipmentInfo[size];
        }
    };

    /**
     * wifi_chip_mode has no getter; writeToParcel is where its value is read.
     */
    public void setWifiChipMode(int wifi_chip_mode) {
        this.wifi_chip_mode = wifi_chip_mode;
    }

    public void setWifiHardware(int wifi_hardware) {
        this.wifi_hardware = wifi_hardware;
    }

    public void setWifiSoftware(int wifi_software) {
        this.wifi_software = wifi_software;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentNum() {
        return equipmentNum;
    }

    public int getMainControlChip() {
        return main_control_chip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMainControlChipModel() {
        return main_control_chip_model;
    }

    public int getMainControlHardware() {
        return main_control_hardware;
    }

    public int getMainControlSoftware() {
        return main_control_software;
    }

    public int getMcbChipId() {
        return mcb_chip_id;
    }

    public int getMcbHardware() {
        return mcb_hardware;
    }

    public int getMcbSoftware() {
        return mcb_software;
    }

    public int getWifiChipId() {
        return wifi_chip_id;
    }

    public int getWifiHardware() {
        return wifi_hardware;
    }

    public int getWifiSoftware() {
        return wifi_software;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setEquipmentNum(String equipmentNum) {
        this.equipmentNum = equipmentNum;
    }

    public void setMainControlChip(int main_control_chip) {
        this.main_control_chip = main_control_chip;
    }

    public void setMainControlChipModel(int main_control_chip_model) {
        this.main_control_chip_model = main_control_chip_model;
    }

    public void setMainControlHardware(int main_control_hardware) {
        this.main_control_hardware = main_control_hardware;
    }

    @Override
    public String toString() {
        return "EquipmentInfo{" +
                "equipmentId='" + equipmentId + '\'' +
                ", equipmentNum='" + equipmentNum + '\'' +
                ", main_control_chip=" + main_control_chip +
                ", main_control_chip_model=" + main_control_chip_model +
                ", main_control_hardware=" + main_control_hardware +
                ", main_control_software=" + main_control_software +
                ", mcb_chip_id=" + mcb_chip_id +
                ", mcb_hardware=" + mcb_hardware +
                ", mcb_software=" + mcb_software +
                ", wifi_chip_id=" + wifi_chip_id +
                ", wifi_hardware=" + wifi_hardware +
                ", wifi_software=" + wifi_software +
                '}';
    }

    public void setMainControlSoftware(int main_control_software) {
        this.main_control_software = main_control_software;
    }

    public void setMcbChipId(int mcb_chip_id) {
        this.mcb_chip_id = mcb_chip_id;
    }

    /**
     * mcb_chip_mode likewise has no getter; writeToParcel is where it is read.
     */
    public void setMcbChipMode(int mcb_chip_mode) {
        this.mcb_chip_mode = mcb_chip_mode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: two length-prefixed strings followed by twelve four-byte ints, 48 bytes of int
        // data.
        dest.writeString(equipmentId);
        dest.writeString(equipmentNum);
        dest.writeInt(main_control_chip);
        dest.writeInt(main_control_chip_model);
        dest.writeInt(main_control_hardware);
        dest.writeInt(main_control_software);
        dest.writeInt(mcb_chip_id);
        dest.writeInt(mcb_chip_mode);
        dest.writeInt(mcb_hardware);
        dest.writeInt(mcb_software);
        dest.writeInt(wifi_chip_id);
        dest.writeInt(wifi_chip_mode);
        dest.writeInt(wifi_hardware);
        dest.writeInt(wifi_software);
    }

    public void setMcbHardware(int mcb_hardware) {
        this.mcb_hardware = mcb_hardware;
    }

    public void setMcbSoftware(int mcb_software) {
        this.mcb_software = mcb_software;
    }

    public void setWifiChipId(int wifi_chip_id) {
        this.wifi_chip_id = wifi_chip_id;
    }

    /**
     * The JVM initializes this nested class only when getInstance first touches it, and class
     * initialization runs once, so every caller on every thread gets the same INSTANCE without
     * explicit locking.
     */
    private static class EquipmentInfoHolder {
        private static final EquipmentInfo INSTANCE = new EquipmentInfo();
    }

    /**
     * Returns the shared object; anything set on it is seen by all other callers of getInstance,
     * whereas new EquipmentInfo() or a CREATOR result is a separate object.
     */
    public static EquipmentInfo getInstance() {
        return EquipmentInfoHolder.INSTANCE;
    }

}
