/*
 * Checks that every equipment model and log model survives parcelling without loss. Each model is
 * written to bytes, read back through its CREATOR from a fresh parcel, and the copy is written
 * again; the two byte arrays must match. Every model is built with distinct values (1, 2, 3 and so
 * on). If a reader takes fields in a different order than the writer, values land in the wrong
 * fields, and the rewritten bytes then differ.
 */
package com.ixreno.common.sdk.equipment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixreno.common.sdk.equipment.log.ChargingHistoryInfo;
import com.ixreno.common.sdk.equipment.log.CurrentInfo;
import com.ixreno.common.sdk.equipment.log.DeviceUsageInfo;
import com.ixreno.common.sdk.equipment.log.ErrorLogInfo;
import com.ixreno.common.sdk.equipment.log.LogInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every SDK model read back from its parcel writes the same parcel again, field for field. */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * Marshals the model's parcel into a byte array so that two parcels can be compared by value.
     * The parcel is recycled before returning, so only the array outlives the call.
     */
    private static byte[] write(Parcelable model) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static <T extends Parcelable> void roundTrip(T model, Parcelable.Creator<T> creator) {
        byte[] bytes = write(model);
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the data position at the end of the copied bytes. The parcel is
        // rewound on the next line so that the creator reads from the start.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Nothing may be left unread, so a reader that consumes fewer bytes than the writer
        // produced fails here.
        assertEquals(0, parcel.dataAvail());
        // The model's simple class name is the assertion message, so a failure names the model
        // whose round trip broke.
        assertArrayEquals(model.getClass().getSimpleName(), bytes, write(copy));
        parcel.recycle();
    }

    @Test
    public void everyModelSurvivesAParcelRoundTrip() {
        EquipmentConfig config = new EquipmentConfig();
        config.setType(1);
        config.setSystem(2);
        config.setNfc(3);
        config.setRfid(4);
        roundTrip(config, EquipmentConfig.CREATOR);

        BookInfo.BookData book = new BookInfo.BookData(1, new int[]{1, 3}, 480, 600, 2);
        roundTrip(book, BookInfo.BookData.CREATOR);
        // The book that passed alone is wrapped in a one-element list, so BookInfo's round trip
        // also covers a nested parcelable model.
        roundTrip(new BookInfo(8, 1700000000000L, new ArrayList<>(Arrays.asList(book))), BookInfo.CREATOR);

        EquipmentInfo info = new EquipmentInfo();
        info.setEquipmentId("ID1");
        info.setEquipmentNum("N2");
        info.setMainControlChip(3);
        info.setMainControlChipModel(4);
        info.setMainControlHardware(5);
        info.setMainControlSoftware(6);
        info.setMcbChipId(7);
        info.setMcbChipMode(8);
        info.setMcbHardware(9);
        info.setMcbSoftware(10);
        info.setWifiChipId(11);
        info.setWifiChipMode(12);
        info.setWifiHardware(13);
        info.setWifiSoftware(14);
        roundTrip(info, EquipmentInfo.CREATOR);

        EquipmentPhaseInfo phase = new EquipmentPhaseInfo();
        phase.setPhaseLine(1);
        phase.setUVoltage(2);
        phase.setVVoltage(3);
        phase.setWVoltage(4);
        phase.setUCurrent(5);
        phase.setVCurrent(6);
        phase.setWCurrent(7);
        roundTrip(phase, EquipmentPhaseInfo.CREATOR);
        // EquipmentState nests the phase model built above and two int arrays of different
        // lengths, one and two elements.
        roundTrip(new EquipmentState(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, "11", 12, phase, new int[]{13}, new int[]{14, 15}),
                EquipmentState.CREATOR);

        DeviceHistoryInfo history = new DeviceHistoryInfo();
        history.setTotalStartTime(1);
        history.setTotalChargingTime(2);
        history.setThisStartTime(3);
        history.setNetSyncTime(4);
        history.setCurrent(5);
        history.setTotalLogs(6);
        history.setStoredLogs(7);
        history.setStorageLocation(8);
        history.setStoredCycles(9);
        roundTrip(history, DeviceHistoryInfo.CREATOR);

        roundTrip(new ChargingHistoryInfo(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, new int[]{11}), ChargingHistoryInfo.CREATOR);
        roundTrip(new CurrentInfo(1, 2, 3, 4), CurrentInfo.CREATOR);
        roundTrip(new DeviceUsageInfo(1, 2, 3, 4), DeviceUsageInfo.CREATOR);
        roundTrip(new ErrorLogInfo(1, 2, new int[]{3, 4}), ErrorLogInfo.CREATOR);
        // LogInfo gets null as its third argument, so the round trip also covers writing and
        // reading back that null.
        roundTrip(new LogInfo(1, 2, null), LogInfo.CREATOR);
    }
}
