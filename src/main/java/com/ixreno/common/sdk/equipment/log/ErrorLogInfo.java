/*
 * Records an error event and carries it through a Parcel: its time, the state at that moment and a
 * list of error type codes. Time, state and then the code array are written and read in one fixed
 * order.
 */
package com.ixreno.common.sdk.equipment.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ErrorLogInfo implements Parcelable {

    /**
     * 事件发生时间
     */
    private int time;
    /**
     * 事件发生时的状态
     */
    private int state;
    /**
     * 发生的错误类型码
     */
    private int[] errors;

    /**
     * Keeps the caller's errors array itself rather than a copy.
     */
    public ErrorLogInfo(int time, int state, int[] errors) {
        this.time = time;
        this.state = state;
        this.errors = errors;
    }

    protected ErrorLogInfo(Parcel in) {
        time = in.readInt();
        state = in.readInt();
        // createIntArray reads the length prefix written by writeIntArray; a null errors array
        // comes back as null, and toString then prints null.
        errors = in.createIntArray();
    }

    @Override
    public String toString() {
        return "ErrorLogInfo{" +
                "time=" + time +
                ", state=" + state +
                ", errors=" + Arrays.toString(errors) +
                '}';
    }

    public static final Creator<ErrorLogInfo> CREATOR = new Creator<ErrorLogInfo>() {
        @Override
        public ErrorLogInfo createFromParcel(Parcel in) {
            return new ErrorLogInfo(in);
        }

        @Override
        public ErrorLogInfo[] newArray(int size) {
            return new ErrorLogInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(state);
        dest.writeIntArray(errors);
    }

}
