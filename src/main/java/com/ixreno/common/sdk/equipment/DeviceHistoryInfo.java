/*
 * Collects nine integer counters and readings for a device's history and passes them across
 * Android components as a Parcel. Values are filled one by one through setters after the
 * no-argument constructor, then writeToParcel flattens them and CREATOR rebuilds a new object from
 * the same data. The class has no getters.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceHistoryInfo implements Parcelable {

    private int totalStartTime;
    private int totalChargingTime;
    private int thisStartTime;
    private int netSyncTime;
    private int current;
    private int totalLogs;
    private int storedLogs;
    private int storageLocation;
    private int storedCycles;

    /**
     * Every field stays at 0 until its setter is called.
     */
    public DeviceHistoryInfo() {
    }

    /**
     * Reads nine ints in the exact order writeToParcel writes them; swapping any two lines on one
     * side silently puts each value into the other field, since all are plain ints with no tags.
     */
    protected DeviceHistoryInfo(Parcel in) {
        totalStartTime = in.readInt();
        totalChargingTime = in.readInt();
        thisStartTime = in.readInt();
        netSyncTime = in.readInt();
        current = in.readInt();
        totalLogs = in.readInt();
        storedLogs = in.readInt();
        storageLocation = in.readInt();
        storedCycles = in.readInt();
    }

    public static final Creator<DeviceHistoryInfo> CREATOR = new Creator<DeviceHistoryInfo>() {
        @Override
        public DeviceHistoryInfo createFromParcel(Parcel in) {
            return new DeviceHistoryInfo(in);
        }

        @Override
        public DeviceHistoryInfo[] newArray(int size) {
            return new DeviceHistoryInfo[size];
        }
    };

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setNetSyncTime(int netSyncTime) {
        this.netSyncTime = netSyncTime;
    }

    public void setStorageLocation(int storageLocation) {
        this.storageLocation = storageLocation;
    }

    public void setStoredCycles(int storedCycles) {
        this.storedCycles = storedCycles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setStoredLogs(int storedLogs) {
        this.storedLogs = storedLogs;
    }

    public void setThisStartTime(int thisStartTime) {
        this.thisStartTime = thisStartTime;
    }

    public void setTotalChargingTime(int totalChargingTime) {
        this.totalChargingTime = totalChargingTime;
    }

    public void setTotalLogs(int totalLogs) {
        this.totalLogs = totalLogs;
    }

    public void setTotalStartTime(int totalStartTime) {
        this.totalStartTime = totalStartTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeInt takes four bytes, so one object occupies 36 bytes of the parcel.
        dest.writeInt(totalStartTime);
        dest.writeInt(totalChargingTime);
        dest.writeInt(thisStartTime);
        dest.writeInt(netSyncTime);
        dest.writeInt(current);
        dest.writeInt(totalLogs);
        dest.writeInt(storedLogs);
        dest.writeInt(storageLocation);
        dest.writeInt(storedCycles);
    }
}
