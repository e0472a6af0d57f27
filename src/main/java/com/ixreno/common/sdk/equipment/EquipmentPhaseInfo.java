/*
 * Holds one int phase value plus a voltage and a current for each of U, V and W, and passes them
 * between Android components as a Parcel; it is also nested inside EquipmentState's parcel.
 * Objects are filled through setters and read back only via toString or the parcel round trip.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentPhaseInfo implements Parcelable {
    private int phaseLine;
    private float UVoltage;
    private float VVoltage;
    private float WVoltage;
    private float UCurrent;
    private float VCurrent;
    private float WCurrent;

    /**
     * Every field starts at 0 or 0.0 until set.
     */
    public EquipmentPhaseInfo() {
    }

    /**
     * Read order: the int first, then the three voltages U, V, W, then the three currents in the
     * same order; it has to match writeToParcel exactly.
     */
    protected EquipmentPhaseInfo(Parcel in) {
        phaseLine = in.readInt();
        UVoltage = in.readFloat();
        VVoltage = in.readFloat();
        WVoltage = in.readFloat();
        UCurrent = in.readFloat();
        VCurrent = in.readFloat();
        WCurrent = in.readFloat();
    }

    public static final Creator<EquipmentPhaseInfo> CREATOR = new Creator<EquipmentPhaseInfo>() {
        @Override
        public EquipmentPhaseInfo createFromParcel(Parcel in) {
            return new EquipmentPhaseInfo(in);
        }

        @Override
        public EquipmentPhaseInfo[] newArray(int size) {
            return new EquipmentPhaseInfo[size];
        }
    };

    public void setPhaseLine(int phaseLine) {
        this.phaseLine = phaseLine;
    }

    public void setUCurrent(float UCurrent) {
        this.UCurrent = UCurrent;
    }

    public void setUVoltage(float UVoltage) {
        this.UVoltage = UVoltage;
    }

    public void setVCurrent(float VCurrent) {
        this.VCurrent = VCurrent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setVVoltage(float VVoltage) {
        this.VVoltage = VVoltage;
    }

    public void setWCurrent(float WCurrent) {
        this.WCurrent = WCurrent;
    }

    public void setWVoltage(float WVoltage) {
        this.WVoltage = WVoltage;
    }

    @Override
    public String toString() {
        return "DevicePhaseInfo{" +
                "phaseLine=" + phaseLine +
                ", UVoltage=" + UVoltage +
                ", VVoltage=" + VVoltage +
                ", WVoltage=" + WVoltage +
                ", UCurrent=" + UCurrent +
                ", VCurrent=" + VCurrent +
                ", WCurrent=" + WCurrent +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One int and six floats at four bytes each give 28 bytes per object; inside
        // EquipmentState these follow the class name that writeParcelable adds.
        dest.writeInt(phaseLine);
        dest.writeFloat(UVoltage);
        dest.writeFloat(VVoltage);
        dest.writeFloat(WVoltage);
        dest.writeFloat(UCurrent);
        dest.writeFloat(VCurrent);
        dest.writeFloat(WCurrent);
    }
}
