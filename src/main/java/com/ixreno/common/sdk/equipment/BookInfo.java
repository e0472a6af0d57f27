/*
 * Carries a set of booking entries together with a time zone value and a timestamp, and moves them
 * between Android components as a Parcel. BookInfo writes its two scalars and then hands the list
 * to BookData, whose own writer and CREATOR flatten and rebuild each entry. Both classes are
 * read-only after construction: values enter through the constructors or the Parcel and leave
 * through getters. Reading must consume fields in exactly the order writing produced them, so the
 * paired constructor and writeToParcel in each class have to change together.
 */
package com.ixreno.common.sdk.equipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * @Description: 预约信息类
 */
public class BookInfo implements Parcelable {
    private int timeZone;
    private long timestamp;
    /**
     * May be null; writeTypedList then writes a -1 length and createTypedArrayList reads it back
     * as null rather than as an empty list.
     */
    private List<BookData> bookDataList;

    public BookInfo(int timeZone, long timestamp, List<BookData> bookDataList) {
        this.timeZone = timeZone;
        this.timestamp = timestamp;
        this.bookDataList = bookDataList;
    }

    protected BookInfo(Parcel in) {
        timeZone = in.readInt();
        timestamp = in.readLong();
        // Each list element is rebuilt by BookData.CREATOR, so this read depends on BookData
        // keeping its own field order.
        bookDataList = in.createTypedArrayList(BookData.CREATOR);
    }

    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };

    public List<BookData> getBookDataList() {
        return bookDataList;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BookInfo{" +
                "timestamp=" + timestamp +
                ", bookDataList=" + bookDataList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeZone);
        dest.writeLong(timestamp);
        dest.writeTypedList(bookDataList);
    }


    public static class BookData implements Parcelable {
        private int type;
        /**
         * Kept by reference: the constructor stores the caller's array and getCustomize returns
         * that same array, so edits on either side show through.
         */
        private int[] customize;
        private int startTime;
        private int endTime;
        private int state;

        public BookData(int type, int[] customize, int startTime, int endTime, int state) {
            this.type = type;
            this.customize = customize;
            this.startTime = startTime;
            this.endTime = endTime;
            this.state = state;
        }

        protected BookData(Parcel in) {
            type = in.readInt();
            // The array arrives as a length followed by the elements; for {1, 3, 5} the parcel
            // holds 3, 1, 3, 5, and a null array written as -1 comes back as null.
            customize = in.createIntArray();
            startTime = in.readInt();
            endTime = in.readInt();
            state = in.readInt();
        }

        public static final Creator<BookData> CREATOR = new Creator<BookData>() {
            @Override
            public BookData createFromParcel(Parcel in) {
                return new BookData(in);
            }

            @Override
            public BookData[] newArray(int size) {
                return new BookData[size];
            }
        };

        public int[] getCustomize() {
            return customize;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getState() {
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "BookData{" +
                    "type=" + type +
                    ", customize=" + Arrays.toString(customize) +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", state=" + state +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeIntArray(customize);
            dest.writeInt(startTime);
            dest.writeInt(endTime);
            dest.writeInt(state);
        }
    }
}
