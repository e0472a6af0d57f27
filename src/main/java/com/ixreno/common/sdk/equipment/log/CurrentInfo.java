/*
 * Holds one current sample and moves it through a Parcel: record time, present current, the
 * previous record's current and the CP value. writeToParcel and the Parcel constructor must keep
 * the same int, int, float, int order.
 */
package com.ixreno.common.sdk.equipment.log;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentInfo implements Parcelable {

    /**
     * 数据记录时间
     */
    private int time;
    /**
     * 当前电流
     */
    private int newCurrent;
    /**
     * 上一次数据记录的电流
     */
    private float lastCurrent;
    /**
     * {@code CP} 值
     */
    private int cp;

    public CurrentInfo(int time, int newCurrent, float lastCurrent, int cp) {
        this.time = time;
        this.newCurrent = newCurrent;
        this.lastCurrent = lastCurrent;
        this.cp = cp;
    }

    /**
     * lastCurrent is read with readFloat because it is the single float field; the sequence must
     * match writeToParcel step for step.
     */
    protected CurrentInfo(Parcel in) {
        time = in.readInt();
        newCurrent = in.readInt();
        lastCurrent = in.readFloat();
        cp = in.readInt();
    }

    @Override
    public String toString() {
        return "CurrentInfo{" +
                "time=" + time +
                ", newCurrent=" + newCurrent +
                ", lastCurrent=" + lastCurrent +
                ", cp=" + cp +
                '}';
    }

    public static final Creator<CurrentInfo> CREATOR = new Creator<CurrentInfo>() {
        @Override
        public CurrentInfo createFromParcel(Parcel in) {
            return new CurrentInfo(in);
        }

        @Override
        public CurrentInfo[] newArray(int size) {
            return new CurrentInfo[size];
        }
    };

    /**
     * Returns 0: nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(newCurrent);
        dest.writeFloat(lastCurrent);
        dest.writeInt(cp);
    }
}
