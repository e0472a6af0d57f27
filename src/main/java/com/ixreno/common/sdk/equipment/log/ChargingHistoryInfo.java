/*
 * Carries one charging record across Android Parcel boundaries: start and end times, averaged CP,
 * voltage, current and power, accumulated consumption, duration, cause codes and a warning array.
 * A caller builds it with the full constructor. writeToParcel flattens the fields in a fixed
 * sequence, and CREATOR rebuilds an instance through the Parcel constructor, which must read them
 * back in that same sequence. No getters exist, so toString is the only way the values are
 * exposed.
 */
package com.ixreno.common.sdk.equipment.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ChargingHistoryInfo implements Parcelable {

    /**
     * 充电记录开始时间
     */
    private int startTime;
    /**
     * 充电记录结束时间
     */
    private int endTime;
    /**
     * 充电记录充电过程CP的平均值
     */
    private float avgCP;
    /**
     * 充电记录充电过程电压的平均值
     */
    private float avgVoltage;
    /**
     * 充电记录充电过程电流的平均值
     */
    private float avgCurrent;
    /**
     * 充电记录充电过程功率的平均值
     */
    private float avgPower;
    /**
     * 充电过程中累积的耗电
     */
    private float degree;
    /**
     * 充电过程持续时间
     */
    private int duration;
    private int chargeCause;
    /**
     * 充电过程结束的原因
     */
    private int stopCause;
    /**
     * Warning codes; may be null, which writeIntArray and createIntArray carry through as null.
     */
    private int[] warn;

    /**
     * Stores the caller's warn array by reference, so later changes to that array show up in this
     * record.
     */
    public ChargingHistoryInfo(int startTime, int endTime, float avgCP, float avgVoltage, float avgCurrent, float avgPower,
                               float degree, int duration, int chargeCause, int stopCause, int[] warn) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.avgCP = avgCP;
        this.avgVoltage = avgVoltage;
        this.avgCurrent = avgCurrent;
        this.avgPower = avgPower;
        this.degree = degree;
        this.duration = duration;
        this.chargeCause = chargeCause;
        this.stopCause = stopCause;
        this.warn = warn;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel values carry no names,
     * so reordering either side makes later fields take the wrong bytes.
     */
    protected ChargingHistoryInfo(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        avgCP = in.readFloat();
        avgVoltage = in.readFloat();
        avgCurrent = in.readFloat();
        avgPower = in.readFloat();
        degree = in.readFloat();
        duration = in.readInt();
        chargeCause = in.readInt();
        stopCause = in.readInt();
        warn = in.createIntArray();
    }

    @Override
    public String toString() {
        // Prints warn with Arrays.toString so the codes appear rather than an array identity; a
        // null array prints as null.
        return "ChargingHistoryInfo{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", avgCP=" + avgCP +
                ", avgVoltage=" + avgVoltage +
                ", avgCurrent=" + avgCurrent +
                ", avgPower=" + avgPower +
                ", degree=" + degree +
                ", duration=" + duration +
                ", chargeCause=" + chargeCause +
                ", stopCause=" + stopCause +
                ", warn=" + Arrays.toString(warn) +
                '}';
    }

    public static final Creator<ChargingHistoryInfo> CREATOR = new Creator<ChargingHistoryInfo>() {
        @Override
        public ChargingHistoryInfo createFromParcel(Parcel in) {
            return new ChargingHistoryInfo(in);
        }

        @Override
        public ChargingHistoryInfo[] newArray(int size) {
            return new ChargingHistoryInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeFloat(avgCP);
        dest.writeFloat(avgVoltage);
        dest.writeFloat(avgCurrent);
        dest.writeFloat(avgPower);
        dest.writeFloat(degree);
        dest.writeInt(duration);
        dest.writeInt(chargeCause);
        dest.writeInt(stopCause);
        dest.writeIntArray(warn);
    }
}
