/*
 * Snapshot of a device's working state: integer status values, float electrical and environmental
 * readings, a string, a nested EquipmentPhaseInfo and two integer code arrays, carried between
 * Android components as a Parcel. writeToParcel flattens the fields and the Parcel constructor
 * rebuilds them in the same order, delegating the nested phase object to its own parcel code.
 * Values enter through the full constructor and leave through getters, toString or the parcel.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class EquipmentState implements Parcelable {
    private int pile;
    private int handle;
    private int charge;
    private float voltage;
    private float electricity;
    private float power;
    private int duration;
    private int electronicLock; //Electronic lock status
    private float degree;
    private EquipmentPhaseInfo phaseInfo;
    private float temperature;
    private float humidity;
    /**
     * writeString and readString keep a null cp as null across the parcel.
     */
    private String cp;
    private int[] errorCode;
    private int[] warnCode;

    public EquipmentState() {

    }

    /**
     * Argument order differs from the parcel order: cp, electronicLock and phaseInfo come after
     * humidity here, so positional callers must follow this signature, not the field list.
     */
    public EquipmentState(int pile, int handle, int charge, float voltage, float electricity, float power, int duration,
                          float degree, float temperature, float humidity, String cp, int electronicLock,
                          EquipmentPhaseInfo phaseInfo, int[] errorCode, int[] warnCode) {
        this.pile = pile;
        this.handle = handle;
        this.charge = charge;
        this.voltage = voltage;
        this.electricity = electricity;
        this.power = power;
        this.duration = duration;
        this.degree = degree;
        this.temperature = temperature;
        this.humidity = humidity;
        this.phaseInfo = phaseInfo;
        // Both arrays are stored by reference, so later changes by the caller show through
        // getErrorCode and in the parcel.
        this.errorCode = errorCode;
        this.warnCode = warnCode;
        this.electronicLock = electronicLock;
        this.cp = cp;
    }

    // Read order must match writeToParcel
    protected EquipmentState(Parcel in) {
        pile = in.readInt();
        handle = in.readInt();
        charge = in.readInt();
        voltage = in.readFloat();
        electricity = in.readFloat();
        power = in.readFloat();
        duration = in.readInt();
        electronicLock = in.readInt();
        degree = in.readFloat();
        // readParcelable first reads the class name written by writeParcelable and loads it with
        // this class loader; a null phaseInfo was written as a null marker and comes back null.
        phaseInfo = in.readParcelable(EquipmentPhaseInfo.class.getClassLoader());
        temperature = in.readFloat();
        humidity = in.readFloat();
        cp = in.readString();
        // Each array was written as its length then its elements, for example {2, 7} as 2, 2, 7; a
        // null array is written as -1 and recreated as null.
        errorCode = in.createIntArray();
        warnCode = in.createIntArray();
    }

    public static final Creator<EquipmentState> CREATOR = new Creator<EquipmentState>() {
        @Override
        public EquipmentState createFromParcel(Parcel in) {
            return new EquipmentState(in);
        }

        @Override
        public EquipmentState[] newArray(int size) {
            return new EquipmentState[size];
        }
    };

    public int getCharge() {
        return charge;
    }

    public float getDegree() {
        return degree;
    }

    public int getDuration() {
        return duration;
    }

    public float getElectricity() {
        return electricity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getErrorCode() {
        return errorCode;
    }

    public int getHandle() {
        return handle;
    }

    public int getPile() {
        return pile;
    }

    public float getPower() {
        return power;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVoltage() {
        return voltage;
    }

    @Override
    public String toString() {
        return "EquipmentState{" +
                "pile=" + pile +
                ", handle=" + handle +
                ", charge=" + charge +
                ", voltage=" + voltage +
                ", electricity=" + electricity +
                ", power=" + power +
                ", duration=" + duration +
                ", degree=" + degree +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", cp=" + cp +
                ", electronicLock=" + electronicLock +
                ", phaseInfo=" + phaseInfo +
                ", errorCode=" + Arrays.toString(errorCode) +
                ", warnCode=" + Arrays.toString(warnCode) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pile);
        dest.writeInt(handle);
        dest.writeInt(charge);
        dest.writeFloat(voltage);
        dest.writeFloat(electricity);
        dest.writeFloat(power);
        dest.writeInt(duration);
        dest.writeInt(electronicLock);
        dest.writeFloat(degree);
        // The flags are passed on so the nested object is written under the same conditions as
        // this one.
        dest.writeParcelable(phaseInfo, flags);
        dest.writeFloat(temperature);
        dest.writeFloat(humidity);
        dest.writeString(cp);
        dest.writeIntArray(errorCode);
        dest.writeIntArray(warnCode);
    }
}
