/*
 * Holds four integer settings with getters and setters and sends them between Android components
 * as a Parcel. writeToParcel and the Parcel constructor move the fields in the same order, type,
 * system, nfc, rfid, sixteen bytes in all, and CREATOR is the entry point the framework uses to
 * rebuild an object from that data.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentConfig implements Parcelable {
    private int type;
    private int system;
    private int nfc;
    private int rfid;

    public EquipmentConfig() {
    }

    /**
     * Changing the order here without changing writeToParcel shifts values into the wrong fields,
     * for example nfc reading into system.
     */
    protected EquipmentConfig(Parcel in) {
        type = in.readInt();
        system = in.readInt();
        nfc = in.readInt();
        rfid = in.readInt();
    }

    public static final Creator<EquipmentConfig> CREATOR = new Creator<EquipmentConfig>() {
        @Override
        public EquipmentConfig createFromParcel(Parcel in) {
            return new EquipmentConfig(in);
        }

        @Override
        public EquipmentConfig[] newArray(int size) {
            return new EquipmentConfig[size];
        }
    };

    public int getNfc() {
        return nfc;
    }

    public int getRfid() {
        return rfid;
    }

    public int getSystem() {
        return system;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNfc(int nfc) {
        this.nfc = nfc;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(system);
        dest.writeInt(nfc);
        dest.writeInt(rfid);
    }
}
