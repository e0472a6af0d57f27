/*
 * Pairs a log type and id with an arbitrary payload, but only type and id cross a Parcel, so an
 * instance rebuilt by CREATOR always has a null object.
 */
package com.ixreno.common.sdk.equipment.log;

import android.os.Parcel;
import android.os.Parcelable;

public class LogInfo implements Parcelable {

    /**
     *  日志类型
     */
    private int type;
    /**
     *  日志数据（不写入 Parcel）
     */
    private Object object;

    private int id;

    /**
     * Argument order is id, type, but the Parcel carries type before id.
     */
    public LogInfo(int id, int type, Object object) {
        this.type = type;
        this.object = object;
        this.id = id;
    }

    public Object getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads type then id, matching writeToParcel; object is left null.
     */
    protected LogInfo(Parcel in) {
        type = in.readInt();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
    }

    public static final Creator<LogInfo> CREATOR = new Creator<LogInfo>() {
        @Override
        public LogInfo createFromParcel(Parcel in) {
            return new LogInfo(in);
        }

        @Override
        public LogInfo[] newArray(int size) {
            return new LogInfo[size];
        }
    };
}
