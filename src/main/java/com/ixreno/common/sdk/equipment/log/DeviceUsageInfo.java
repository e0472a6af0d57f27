/*
 * Holds cumulative and current-session power-on and charging times for the device and passes them
 * through a Parcel as four ints. writeToParcel and the Parcel constructor use the same order:
 * total start, total charging, this start, this charging. CREATOR links the two. There is no
 * toString or getter.
 */
package com.ixreno.common.sdk.equipment.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息
 */

public class DeviceUsageInfo implements Parcelable {

    /**
     * 累计开机时间
     */
    private int totalStartTime;
    /**
     * 累计充电时间
     */
    private int totalChargingTime;
    /**
     * 本次开机时间
     */
    private int thisStartTime;
    /**
     * 本次充电时间
     */
    private int thisChargingTime;

    /**
     * Leaves all four counters at 0, and such an instance parcels as four zero ints.
     */
    public DeviceUsageInfo() {}

    public DeviceUsageInfo(int totalStartTime, int totalChargingTime, int thisStartTime, int thisChargingTime) {
        this.totalStartTime = totalStartTime;
        this.totalChargingTime = totalChargingTime;
        this.thisStartTime = thisStartTime;
        this.thisChargingTime = thisChargingTime;
    }

    protected DeviceUsageInfo(Parcel in) {
        totalStartTime = in.readInt();
        totalChargingTime = in.readInt();
        thisStartTime = in.readInt();
        thisChargingTime = in.readInt();
    }

    public static final Creator<DeviceUsageInfo> CREATOR = new Creator<DeviceUsageInfo>() {
        @Override
        public DeviceUsageInfo createFromParcel(Parcel in) {
            return new DeviceUsageInfo(in);
        }

        @Override
        public DeviceUsageInfo[] newArray(int size) {
            return new DeviceUsageInfo[size];
        }
    };

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalStartTime);
        dest.writeInt(totalChargingTime);
        dest.writeInt(thisStartTime);
        dest.writeInt(thisChargingTime);
    }
}
