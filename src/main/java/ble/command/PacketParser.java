/*
 * Decodes raw byte packets from a connected device into SDK model objects or callback events. Each
 * static method takes one packet array and reads fields at fixed offsets, often after skipping
 * byte 0. Multi-byte fields are assembled low byte first, and many are scaled by 0.1. The class
 * keeps no state of its own, but parseEquipmentId, parseEquipmentNumber and parseEquipmentInfo all
 * write into the shared EquipmentInfo.getInstance() object and return it, so their results pile up
 * on one instance. Results go back either as return values or through callback interfaces whose
 * failure paths carry short message strings. Some methods check length and report failure, while
 * others let ByteBuffer or array indexing throw to the caller.
 */
package ble.command;

import android.util.Log;

import com.ixreno.common.sdk.equipment.BookInfo;
import com.ixreno.common.sdk.equipment.CPConfigInfo;
import com.ixreno.common.sdk.equipment.DeviceHistoryInfo;
import com.ixreno.common.sdk.equipment.DeviceInfo;
import com.ixreno.common.sdk.equipment.DeviceParamsInfo;
import com.ixreno.common.sdk.equipment.EquipmentConfig;
import com.ixreno.common.sdk.equipment.EquipmentInfo;
import com.ixreno.common.sdk.equipment.EquipmentPhaseInfo;
import com.ixreno.common.sdk.equipment.EquipmentState;
import com.ixreno.common.sdk.equipment.log.ChargingHistoryInfo;
import com.ixreno.common.sdk.equipment.log.CurrentInfo;
import com.ixreno.common.sdk.equipment.log.DeviceUsageInfo;
import com.ixreno.common.sdk.equipment.log.ErrorLogInfo;
import com.ixreno.common.sdk.equipment.log.LogInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.BookCallback;
import callback.CodeCallback;
import callback.HistoryCallback;
import callback.LogCallback;
import callback.ReplyCallback;
import callback.StringsCallback;
import callback.TextCallback;

import lookup.ChannelLookup;

import app.util.DataUtils;

/**
 * 数据包解析工具类
 * 提供各种数据包的解析功能
 */
public class PacketParser {

    /**
     * 解析设备状态
     */
    public static EquipmentState parseState(byte[] data) {
        // These locals are assigned before the try where needed, so the catch block can reuse
        // whatever was decoded from bytes 0 to 18.
        int shortState;
        int connectState;
        float power;
        float rfidPower;
        float aVoltage;
        float bCurrent;
        int cCurrent;
        int chargingTime;
        float productIronTemperature;
        float coolant;
        float fault;
        String productNumber;
        EquipmentPhaseInfo equipmentPhaseInfo;
        List<Integer> phaseLine0ErrorProtectCode = new ArrayList<>();
        List<Integer> phaseLine1ErrorProtectCode = new ArrayList<>();

        EquipmentState equipmentState;

        // The buffer wraps the packet as is, and byte 0 is read as system state rather than
        // skipped. Offsets 0 to 18 are read outside the try, so a packet shorter than 19 bytes
        // makes position or get throw straight out of the method.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.position(0);
        int systemState = DataUtils.toUnsigned(buffer.get());
        buffer.position(1);
        byte stateFlag = buffer.get();
        // Byte 1 packs two 2-bit fields. For example 0x06 gives shortState 0x06 & 3 = 2 and
        // connectState (0x06 >> 2) & 3 = 1.
        shortState = stateFlag & 0x03;
        connectState = (stateFlag >> 2) & 0x03;
        int gunState = (stateFlag >> 7) & 0x03;
        buffer.position(2);
        // Two bytes, low byte first, counted in tenths. For example 0xE6 0x08 is 0x08E6 = 2278, so
        // lineVoltage is 227.8.
        float lineVoltage = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(4);
        float lineCurrent = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(6);
        power = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(8);
        byte[] bytes = new byte[4];
        bytes[0] = buffer.get();
        bytes[1] = buffer.get();
        bytes[2] = buffer.get();
        bytes[3] = buffer.get();
        // Bytes 8 to 11 are copied in wire order and handed to readInt32LE as one 4-byte value.
        int workTime = DataUtils.readInt32LE(bytes);
        buffer.position(12);
        rfidPower = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(14);
        // This field has an offset of 400 removed before scaling. A raw 0x8A 0x02 = 650 gives (650
        // - 400) * 0.1 = 25.0, and raw values under 400 come out negative.
        aVoltage = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8) - 400) * 0.1f;
        buffer.position(16);
        bCurrent = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(18);
        // Byte 18 is kept only as its decimal string, cBoxState. For example 0x0C is passed on as
        // "12".
        cCurrent = buffer.get() & 0xFF;
        String cBoxState = String.valueOf(cCurrent);
        // Everything from byte 19 onward is inside this try. Any failure there falls back to the
        // catch, which still returns a state built from bytes 0 to 18.
        try {
            buffer.position(19);
            // Byte 19 is stored as the phase line value and decides the layout that follows. The
            // same variable is later reused as the offset of the first error-code list.
            chargingTime = buffer.get() & 0xFF;
            EquipmentPhaseInfo equipmentPhaseInfo1 = new EquipmentPhaseInfo();
            equipmentPhaseInfo1.setPhaseLine(chargingTime);

            // When byte 19 is nonzero, six 16-bit tenths values fill offsets 20 to 31. They become
            // the U, V and W voltages and currents of the phase info.
            if (chargingTime != 0) {
                buffer.position(20);
                productIronTemperature = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
                buffer.position(22);
                coolant = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
                buffer.position(24);
                fault = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
                buffer.position(26);
                // This value goes through String.valueOf here and Float.parseFloat below before it
                // reaches setUCurrent.
                productNumber = String.valueOf(((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f);
                buffer.position(28);
                float productNumberLen = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
                buffer.position(30);
                float gunNumber = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;


                equipmentPhaseInfo1.setUVoltage(productIronTemperature);
                equipmentPhaseInfo1.setVVoltage(coolant);
                equipmentPhaseInfo1.setWVoltage(fault);
                equipmentPhaseInfo1.setUCurrent(Float.parseFloat(productNumber));
                equipmentPhaseInfo1.setVCurrent(productNumberLen);
                equipmentPhaseInfo1.setWCurrent(gunNumber);
                equipmentPhaseInfo = equipmentPhaseInfo1;
                // The phase block ends at 31, so the error list starts at 32. With byte 19 equal
                // to 0 there is no phase block and the list starts at 20.
                chargingTime = 32;
            } else {
                equipmentPhaseInfo = equipmentPhaseInfo1;
                chargingTime = 20;
            }

            // The first list is a count byte followed by that many one-byte codes. With start 20
            // and a count of 2, the codes sit at 21 and 22 and the next count byte is at 23. A
            // count that runs past the packet throws into the outer catch.
            buffer.position(chargingTime);
            int phaseLine0ErrorProtectCodeLen = buffer.get() & 0xFF;
            if (phaseLine0ErrorProtectCodeLen > 0) {
                for (int i = 0; i < phaseLine0ErrorProtectCodeLen; i++) {
                    buffer.position(chargingTime + 1 + i);
                    phaseLine0ErrorProtectCode.add(DataUtils.toUnsigned(buffer.get()));
                }
            }

            // The second list is read inside its own try. If its count byte or codes are missing,
            // the exception is printed and the second array stays empty while the first list is
            // kept.
            if (data.length > chargingTime) {
                try {
                    // The second count byte sits right after the first list: start + 1 + first
                    // count. In the example above that is 20 + 1 + 2 = 23, and its codes start at
                    // 24.
                    buffer.position(chargingTime + 1 + phaseLine0ErrorProtectCodeLen);
                    int phaseLine1ErrorProtectCodeLen = buffer.get() & 0xFF;
                    if (phaseLine1ErrorProtectCodeLen > 0) {

                        for (int i = 0; i < phaseLine1ErrorProtectCodeLen; i++) {
                            buffer.position(chargingTime + 2 + phaseLine0ErrorProtectCodeLen + i);
                            phaseLine1ErrorProtectCode.add(DataUtils.toUnsigned(buffer.get()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Both Integer lists are unboxed into int arrays, and an empty list becomes an empty
            // array.
            equipmentState = new EquipmentState(systemState, shortState,
                    connectState, lineVoltage, lineCurrent, power, workTime,
                    rfidPower, aVoltage, bCurrent, cBoxState, gunState, equipmentPhaseInfo, phaseLine0ErrorProtectCode.stream().mapToInt(Integer::valueOf).toArray(), phaseLine1ErrorProtectCode.stream().mapToInt(Integer::valueOf).toArray());
        } catch (Exception e) {
            e.printStackTrace();
            List<Integer> phaseLine0ErrorProtectCodeTemp = new ArrayList<>();
            List<Integer> phaseLine1ErrorProtectCodeTemp = new ArrayList<>();

            equipmentState = new EquipmentState(systemState, shortState,
                    connectState, lineVoltage, lineCurrent, power, workTime,
                    rfidPower, aVoltage, bCurrent, "0", 0, new EquipmentPhaseInfo(), phaseLine1ErrorProtectCodeTemp.stream().mapToInt(Integer::valueOf).toArray(), phaseLine0ErrorProtectCodeTemp.stream().mapToInt(Integer::valueOf).toArray());

        }

        return equipmentState;
    }

    /**
     * 解析字符串（如产品名称和型号）
     */
    public static void parseStrings(byte[] data, StringsCallback callback) {
        // Three length-prefixed strings follow byte 0. With lengths 2, 3 and 1, the product length
        // is at offset 4, the model length at 8 and the model byte at 9. Packets of three bytes or
        // fewer report onFailure("0").
        if (data.length <= 3) {
            callback.onFailure("0");
        } else {
            try {
                int companyNameLen = DataUtils.toUnsigned(data[1]);
                byte[] companyNameBytes = DataUtils.copyBytes(data, 2, companyNameLen);

                // A length byte that points past the array makes this index throw, and the catch
                // reports it as three empty strings.
                int productNameLen = DataUtils.toUnsigned(data[2 + companyNameLen]);
                byte[] productNameBytes = DataUtils.copyBytes(data, 2 + companyNameLen + 1, productNameLen);

                int modelLen = DataUtils.toUnsigned(data[2 + companyNameLen + 1 + productNameLen]);
                byte[] modelBytes = DataUtils.copyBytes(data, 2 + companyNameLen + 1 + productNameLen + 1, modelLen);

                String companyName = DataUtils.bytesToString(companyNameBytes);
                String productName = DataUtils.bytesToString(productNameBytes);
                String model = DataUtils.bytesToString(modelBytes);

                callback.onStrings(companyName, productName, model);
            } catch (Exception e) {
                // A malformed packet is reported through onStrings with three empty strings, not
                // through onFailure.
                e.printStackTrace();
                callback.onStrings("", "", "");
            }
        }
    }

    /**
     * 解析预约信息
     */
    public static void parseBookInfo(byte[] data, BookCallback callback) {
        // Packets shorter than 30 bytes report onFailure with an empty message. Other exceptions
        // report onFailure("parse data").
        if (data.length < 30) {
            callback.onFailure("");
            return;
        }
        try {
            // Layout: byte 1 is the system state and bytes 2 to 9 are the boot timestamp. The
            // booking slots are copied from offset 11, so byte 10 is not read.
            int systemState = DataUtils.toUnsigned(data[1]);
            long bootTimestamp = DataUtils.bytesToLong(DataUtils.copyBytes(data, 2, 8));
            // The 21 bytes hold three 7-byte slots. Each slot is a number, a day bit byte, a
            // 16-bit start time, a 16-bit working time and a unit byte.
            byte[] bookBytes = DataUtils.copyBytes(data, 11, 21);
            List<BookInfo.BookData> list = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                int bookNumber = DataUtils.toUnsigned(bookBytes[i * 7]);
                // Each bit set in the slot's second byte adds its position plus one to bookWeek,
                // so the list holds 1-based indices in the order that byteToBits returns them.
                byte[] bookBits = DataUtils.byteToBits(bookBytes[i * 7 + 1]);
                List<Integer> bookWeek = new ArrayList<>();
                for (int j = 0; j < bookBits.length; j++) {
                    if (DataUtils.toUnsigned(bookBits[j]) == 1) {
                        bookWeek.add(j + 1);
                    }
                }
                byte[] startTimeBytes = DataUtils.copyBytes(bookBytes, i * 7 + 2, 2);
                // The start time is low byte first. For example 0x1E 0x00 gives 30.
                int startTime = (startTimeBytes[0] & 0xff) + ((startTimeBytes[1] & 0xff) << 8);
                byte[] workingTimeBytes = DataUtils.copyBytes(bookBytes, i * 7 + 4, 2);
                int workingTime = (workingTimeBytes[0] & 0xff) + ((workingTimeBytes[1] & 0xff) << 8);
                int unit = DataUtils.toUnsigned(bookBytes[i * 7 + 6]);
                // A slot whose start time is 0 is dropped, so the list handed to BookInfo can hold
                // anywhere from zero to three entries.
                if (startTime > 0) {
                    list.add(new BookInfo.BookData(
                            bookNumber,
                            bookWeek.stream().mapToInt(Integer::valueOf).toArray(),
                            startTime,
                            workingTime,
                            unit
                    ));
                }
            }
            callback.onBookInfo(new BookInfo(systemState, bootTimestamp, list));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("parse data");
        }
    }

    /**
     * 解析CP配置
     */
    public static CPConfigInfo parseCpConfig(byte[] data) {
        // Byte 0 is dropped and the six thresholds are single unsigned bytes at payload offsets 0
        // to 5. A packet shorter than 7 bytes makes position or get throw to the caller.
        ByteBuffer buffer = ByteBuffer.wrap(DataUtils.copyBytes(data, 1, data.length - 1));
        buffer.position(0);
        // Each threshold is counted in tenths. For example a raw 120 gives 12.0.
        float max12 = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(1);
        float min12 = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(2);
        float max9 = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(3);
        float min9 = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(4);
        float max6 = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(5);
        float min6 = DataUtils.toUnsigned(buffer.get()) * 0.1f;

        CPConfigInfo cpConfigInfo = new CPConfigInfo();
        cpConfigInfo.setMax12(max12);
        cpConfigInfo.setMin12(min12);
        cpConfigInfo.setMax9(max9);
        cpConfigInfo.setMin9(min9);
        cpConfigInfo.setMax6(max6);
        cpConfigInfo.setMin6(min6);
        return cpConfigInfo;
    }

    /**
     * 解析设备历史记录
     */
    public static void parseDeviceHistory(byte[] data, HistoryCallback callback) {
        // Packets shorter than 25 bytes report onFailure("0"). The 24 payload bytes after byte 0 hold
        // four 4-byte counters, one byte, three 16-bit counts and one more byte.
        if (data.length < 25) {
            callback.onFailure("0");
        } else {
            // Payload offsets below are relative to this copy, so payload offset 16 is packet byte
            // 17.
            byte[] dataBytes = DataUtils.copyBytes(data, 1, data.length - 1);

            try {
                int totalStartTime = DataUtils.readInt32LE(DataUtils.copyBytes(dataBytes, 0, 4));
                int totalChargingTime = DataUtils.readInt32LE(DataUtils.copyBytes(dataBytes, 4, 4));
                int thisStartTime = DataUtils.readInt32LE(DataUtils.copyBytes(dataBytes, 8, 4));
                int netSyncTime = DataUtils.readInt32LE(DataUtils.copyBytes(dataBytes, 12, 4));
                int current = DataUtils.toUnsigned(dataBytes[16]);
                // Each 16-bit count is low byte first. For example 0x2C 0x01 gives 0x012C = 300.
                int totalLogs = (dataBytes[17] & 0xFF) + ((dataBytes[18] & 0xFF) << 8);
                int storedLogs = (dataBytes[19] & 0xFF) + ((dataBytes[20] & 0xFF) << 8);
                int storageLocation = (dataBytes[21] & 0xFF) + ((dataBytes[22] & 0xFF) << 8);
                int storedCycles = DataUtils.toUnsigned(dataBytes[23]);

                DeviceHistoryInfo deviceHistoryInfo = new DeviceHistoryInfo();
                deviceHistoryInfo.setTotalStartTime(totalStartTime);
                deviceHistoryInfo.setTotalChargingTime(totalChargingTime);
                deviceHistoryInfo.setThisStartTime(thisStartTime);
                deviceHistoryInfo.setNetSyncTime(netSyncTime);
                deviceHistoryInfo.setCurrent(current);
                deviceHistoryInfo.setTotalLogs(totalLogs);
                deviceHistoryInfo.setStoredLogs(storedLogs);
                deviceHistoryInfo.setStorageLocation(storageLocation);
                deviceHistoryInfo.setStoredCycles(storedCycles);

                callback.onHistoryInfo(deviceHistoryInfo);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure("parse fail");
            }
        }
    }

    /**
     * 解析设备标识
     */
    public static EquipmentInfo parseEquipmentId(byte[] data) {
        // The whole array, byte 0 included, becomes the id. It is written to the shared
        // EquipmentInfo instance, and that same instance is returned, so a later call overwrites
        // the id on every reference.
        String equipmentId = DataUtils.bytesToString(data);
        EquipmentInfo.getInstance().setEquipmentId(equipmentId);
        return EquipmentInfo.getInstance();
    }

    /**
     * 解析设备参数
     */
    public static DeviceParamsInfo parseDeviceParams(byte[] data) {
        int electricPileType;
        int ratedVoltage;
        float ratedPower;
        int ratedCurrent;
        byte[] dataParams = data;
        // Packets longer than 5 bytes have byte 0 removed. A packet of 5 bytes or fewer is read
        // from its own offset 0.
        if (data.length > 5) {
            dataParams = DataUtils.copyBytes(data, 1, data.length - 1);
        }

        // Logs the payload as hex at error level under the tag "ble-sdk" on every call.
        Log.e("ble-sdk", "   parseDeviceParamsBytes    ******  " + DataUtils.toHexString(dataParams) + " ****** ");

        ByteBuffer buffer = ByteBuffer.wrap(dataParams);
        buffer.position(0);
        electricPileType = DataUtils.toUnsigned(buffer.get());
        buffer.position(1);
        // Rated voltage is an unsigned 16-bit value, low byte first. For example 0xDC 0x00 gives
        // 220.
        ratedVoltage = (buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8);
        buffer.position(3);
        // Rated power is one byte in tenths, so a raw 70 gives 7.0. Rated current is a plain
        // unsigned byte.
        ratedPower = DataUtils.toUnsigned(buffer.get()) * 0.1f;
        buffer.position(4);
        ratedCurrent = DataUtils.toUnsigned(buffer.get());

        DeviceParamsInfo deviceParamsInfo = new DeviceParamsInfo();
        deviceParamsInfo.setElectricPileType(electricPileType);
        deviceParamsInfo.setRatedPower(ratedPower);
        deviceParamsInfo.setRatedVoltage(ratedVoltage);
        deviceParamsInfo.setRatedCurrent(ratedCurrent);

        // The five extra fields are tried only when the packet is longer than 6 bytes. They occupy
        // payload offsets 5 to 9, so they need at least 10 payload bytes.
        if (data.length > 6) {
            try {
                int connectType;
                int phaseLineType;
                int measureType;
                int networkType;
                int ethernetType;
                // All five reads happen before any setter. A payload that is too short throws
                // before the first setter, which leaves all five fields unset rather than some of
                // them set.
                buffer.position(5);
                connectType = DataUtils.toUnsigned(buffer.get());
                buffer.position(6);
                phaseLineType = DataUtils.toUnsigned(buffer.get());
                buffer.position(7);
                measureType = DataUtils.toUnsigned(buffer.get());
                buffer.position(8);
                networkType = DataUtils.toUnsigned(buffer.get());
                buffer.position(9);
                ethernetType = DataUtils.toUnsigned(buffer.get());

                deviceParamsInfo.setConnectType(connectType);
                deviceParamsInfo.setPhaseLineType(phaseLineType);
                deviceParamsInfo.setNetworkType(networkType);
                deviceParamsInfo.setMeasureType(measureType);
                deviceParamsInfo.setEthernetType(ethernetType);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        return deviceParamsInfo;
    }

    /**
     * 解析位标志
     */
    public static Map<Integer, Integer> parseBitFlags(byte[] data) {
        // Maps each code returned by ChannelLookup to 1 or 0 for the matching bit. If a code comes
        // up at more than one position, the later position's value wins.
        Map<Integer, Integer> map = new HashMap<>();
        // Byte 0 is dropped and payload bytes 0 to 3 are decoded. A packet shorter than 5 bytes
        // makes position or get throw.
        ByteBuffer buffer = ByteBuffer.wrap(DataUtils.copyBytes(data, 1, data.length - 1));
        byte[] bytes;
        buffer.position(0);
        // Each bit of payload byte 0 is looked up as ChannelLookup.of(0, bitIndex), and its code
        // is stored with value 1 if the bit is set and 0 if not.
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(0, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(0, i).getCode(), 0);
            }
        }
        // Payload byte 1 uses lookup row 1 with the same rule.
        buffer.position(1);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(1, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(1, i).getCode(), 0);
            }
        }
        // Payload byte 2 uses lookup row 2 with the same rule.
        buffer.position(2);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(2, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(2, i).getCode(), 0);
            }
        }
        // Payload byte 3 uses lookup row 3 with the same rule.
        buffer.position(3);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(3, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(3, i).getCode(), 0);
            }
        }
        return map;
    }

    /**
     * 解析文本数据
     */
    public static void parseText(byte[] data, TextCallback callback) {
        String text;
        // With a null callback the method returns before touching data.
        if (callback == null) {
            return;
        }
        // Every byte after byte 0 becomes the text.
        text = DataUtils.bytesToString(DataUtils.copyBytes(data, 1, data.length - 1));
        callback.onText(text);
    }

    /**
     * 解析编码数据
     */
    public static void parseCode(byte[] data, CodeCallback callback) {
        if (callback == null) {
            return;
        }
        // Only 18-byte packets are decoded. Any other length reports type 0 with an empty code.
        if (data.length == 18) {
            byte type = data[1];
            int sum = 0;
            // Bytes 1 to 17 are added as signed Java bytes, so they can cancel out. For example a
            // type byte 0x01 (1) plus one 0xFF byte (-1), with the rest 0x00, sums to 0.
            for (int i = 1; i < data.length; i++) {
                sum += data[i];
            }
            // 校验和为0时返回空编码
            String qrCode = "";
            if (sum != 0) {
                // The code is bytes 2 to 17 as hex with the spaces removed. The type byte is
                // reported separately.
                qrCode = DataUtils.toHexString(DataUtils.copyBytes(data, 2, data.length - 2)).replace(" ", "");
            }
            callback.onCode(type, qrCode);
        } else {
            callback.onCode(0, "");
        }
    }

    /**
     * 解析设备配置
     */
    public static EquipmentConfig parseEquipmentConfig(byte[] data) {
        int system;
        int nfc;
        int rfid = 0;
        EquipmentConfig equipmentConfig = new EquipmentConfig();
        // Packets of 5 bytes or more also carry rfid at byte 4. Shorter packets leave rfid unset
        // on the config, and packets under 4 bytes throw on the index.
        if (data.length >= 5) {
            int type = DataUtils.toUnsigned(data[1]);
            system = DataUtils.toUnsigned(data[2]);
            nfc = DataUtils.toUnsigned(data[3]);
            rfid = DataUtils.toUnsigned(data[4]);
            equipmentConfig.setType(type);
            equipmentConfig.setSystem(system);
            equipmentConfig.setNfc(nfc);
            equipmentConfig.setRfid(rfid);
        } else {
            int type = DataUtils.toUnsigned(data[1]);
            system = DataUtils.toUnsigned(data[2]);
            nfc = DataUtils.toUnsigned(data[3]);

            equipmentConfig.setType(type);
            equipmentConfig.setSystem(system);
            equipmentConfig.setNfc(nfc);
        }
        return equipmentConfig;
    }

    /**
     * 解析设备信息
     */
    public static DeviceInfo parseDeviceInfo(byte[] data) {
        // Two length-prefixed strings follow byte 0. With mSize 4, the code is bytes 2 to 5, the
        // SN length is at 6 and the SN starts at 7.
        int mSize = DataUtils.toUnsigned(data[1]);
        byte[] deviceIdBytes = DataUtils.copyBytes(data, 2, mSize);
        int cSize = DataUtils.toUnsigned(data[2 + mSize]);
        byte[] snBytes = DataUtils.copyBytes(data, 2 + mSize + 1, cSize);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceCode(DataUtils.bytesToString(deviceIdBytes));
        deviceInfo.setDeviceSN(DataUtils.bytesToString(snBytes));
        return deviceInfo;
    }

    /**
     * 解析设备详细信息
     */
    public static EquipmentInfo parseEquipmentInfo(byte[] data) {
        int mainChip;
        int mainChipMode;
        int mainHardware;
        int mainSoft;
        int mcuChip;
        int mcuChipMode;
        int mcuHard;
        int mcuSoft;
        int wifiChip;
        int wifiChipMode;
        int wifiHard;
        int wifiSoft;
        // Byte 0 is not skipped. Nine bytes form three groups of three (chip byte, hardware,
        // software) for the main control, MCU and Wi-Fi parts.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.position(0);
        byte temp = buffer.get();
        // The chip byte is split into two values with DataUtils.highNibble and lowNibble.
        mainChip = DataUtils.highNibble(temp);
        mainChipMode = DataUtils.lowNibble(temp);
        buffer.position(1);
        mainHardware = DataUtils.toUnsigned(buffer.get());
        buffer.position(2);
        mainSoft = DataUtils.toUnsigned(buffer.get());

        buffer.position(2 + 1);
        temp = buffer.get();
        mcuChip = DataUtils.highNibble(temp);
        mcuChipMode = DataUtils.lowNibble(temp);
        buffer.position(4);
        mcuHard = DataUtils.toUnsigned(buffer.get());
        buffer.position(5);
        mcuSoft = DataUtils.toUnsigned(buffer.get());

        buffer.position(5 + 1);
        temp = buffer.get();
        wifiChip = DataUtils.highNibble(temp);
        wifiChipMode = DataUtils.lowNibble(temp);
        buffer.position(7);
        wifiHard = DataUtils.toUnsigned(buffer.get());
        buffer.position(8);
        wifiSoft = DataUtils.toUnsigned(buffer.get());

        // The values go onto the shared EquipmentInfo instance, which parseEquipmentId and
        // parseEquipmentNumber also write to, and that same instance is returned.
        EquipmentInfo.getInstance().setMainControlChip(mainChip);
        EquipmentInfo.getInstance().setMainControlChipModel(mainChipMode);
        EquipmentInfo.getInstance().setMainControlHardware(mainHardware);
        EquipmentInfo.getInstance().setMainControlSoftware(mainSoft);

        EquipmentInfo.getInstance().setMcbChipId(mcuChip);
        EquipmentInfo.getInstance().setMcbChipMode(mcuChipMode);
        EquipmentInfo.getInstance().setMcbHardware(mcuHard);
        EquipmentInfo.getInstance().setMcbSoftware(mcuSoft);

        EquipmentInfo.getInstance().setWifiChipId(wifiChip);
        EquipmentInfo.getInstance().setWifiChipMode(wifiChipMode);
        EquipmentInfo.getInstance().setWifiHardware(wifiHard);
        EquipmentInfo.getInstance().setWifiSoftware(wifiSoft);
        return EquipmentInfo.getInstance();
    }

    /**
     * 解析设备编号
     */
    public static EquipmentInfo parseEquipmentNumber(byte[] data) {
        // The whole array, byte 0 included, becomes the number on the shared EquipmentInfo
        // instance.
        String number = DataUtils.bytesToString(data);
        EquipmentInfo.getInstance().setEquipmentNum(number);
        return EquipmentInfo.getInstance();
    }

    /**
     * 解析短状态
     */
    public static EquipmentState parseShortState(byte[] data) {
        // Bytes 0 to 17 have the same layout as in parseState. There is no try here, so a short
        // packet throws to the caller.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.position(0);
        int systemState = DataUtils.toUnsigned(buffer.get());
        buffer.position(1);
        byte stateFlag = buffer.get();
        int shortState = stateFlag & 0x03;
        int connectState = (stateFlag >> 2) & 0x03;
        buffer.position(2);
        float lineVoltage = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(4);
        float lineCurrent = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(6);
        float power = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(8);
        byte[] bytes = new byte[4];
        bytes[0] = buffer.get();
        bytes[1] = buffer.get();
        bytes[2] = buffer.get();
        bytes[3] = buffer.get();
        int workTime = DataUtils.readInt32LE(bytes);
        buffer.position(12);
        float rfidPower = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(14);
        float aVoltage = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8) - 400) * 0.1f;
        buffer.position(16);
        float bCurrent = ((buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8)) * 0.1f;
        buffer.position(18);

        List<Integer> phaseLine0ErrorProtectCode = new ArrayList<>();
        List<Integer> temp = new ArrayList<>();
        // Byte 18 is the error-code count and the codes follow from 19. For example a count of 3
        // reads bytes 19 to 21, and a count that runs past the end throws.
        int phaseLine0ErrorProtectCodeLen = buffer.get() & 0xFF;
        if (phaseLine0ErrorProtectCodeLen > 0) {
            for (int i = 0; i < phaseLine0ErrorProtectCodeLen; i++) {
                buffer.position(18 + 1 + i);
                phaseLine0ErrorProtectCode.add(DataUtils.toUnsigned(buffer.get()));
            }
        }


        // The short form has no box state, gun state or phase data. It passes "", 0, an empty
        // EquipmentPhaseInfo and an empty second code array.
        return new EquipmentState(systemState, shortState,
                connectState, lineVoltage, lineCurrent, power, workTime,
                rfidPower, aVoltage, bCurrent, "", 0, new EquipmentPhaseInfo(), phaseLine0ErrorProtectCode.stream().mapToInt(Integer::valueOf).toArray(), temp.stream().mapToInt(Integer::valueOf).toArray());
    }

    /**
     * 解析日志数据
     */
    public static void parseLog(byte[] data, LogCallback callback) {
        // Packets under 10 bytes report onFailure("no log"). Byte 0 is skipped, bytes 1 and 2 are the
        // package number low byte first, and the log record starts at offset 3.
        if (data.length < 10) {
            callback.onFailure("no log");
            return;
        }
        // The package number is low byte first. For example 0x05 0x01 gives 0x0105 = 261.
        final int packageNum = ((data[1] & 0xFF) + ((((data[2] & 0xFF) << 8))));
        byte[] dataBytes = DataUtils.copyBytes(data, 3, data.length - 3);

        // Logs the record bytes as hex at error level under the tag "ble-sdk".
        Log.e("ble-sdk", "**** book start ****** " + DataUtils.toHexString(dataBytes) + " ****** ");

        LogInfo info;
        ByteBuffer dataBuffer = ByteBuffer.wrap(dataBytes);
        dataBuffer.position(0);
        // Offsets from here on are relative to the record, so record offset 0 (the type) is packet
        // byte 3.
        int logType = DataUtils.toUnsigned(dataBuffer.get());
        int startTime;
        int endTime;
        float acceleratedVoltage;
        float phaseCurrentMax;
        float phaseCurrentAvg;
        float phaseCurrentMin;
        float evVoltage;
        List<Integer> cyclePointList;
        int cyclePointNum;
        int timestamp;
        int errorCode;
        int faultState;
        int faultCode;
        List<Integer> errorCodeList;
        int errorCodeNum;

        // Type 1: a 4-byte start time at 1, the fault state at 5, a count at 6 and one-byte error
        // codes from 7. With a count of 2 the record needs 9 bytes, so the packet needs 12.
        if (logType == 1) {
            dataBuffer.position(1);
            startTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(5);
            faultState = DataUtils.toUnsigned(dataBuffer.get());
            dataBuffer.position(6);
            errorCodeNum = DataUtils.toUnsigned(dataBuffer.get());

            errorCodeList = new ArrayList<>();
            if (errorCodeNum > 0) {
                for (int i = 0; i < errorCodeNum; i++) {
                    dataBuffer.position(i + 7);
                    errorCodeList.add(DataUtils.toUnsigned(dataBuffer.get()));
                }
            }

            info = new LogInfo(packageNum, 1, new ErrorLogInfo(startTime, faultState, errorCodeList.stream().mapToInt(Integer::valueOf).toArray()));
        } else if (logType == 5) {
            dataBuffer.position(1);
            startTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(5);
            faultState = DataUtils.toUnsigned(dataBuffer.get());
            dataBuffer.position(6);
            errorCodeNum = DataUtils.toUnsigned(dataBuffer.get());

            errorCodeList = new ArrayList<>();
            if (errorCodeNum > 0) {
                for (int i = 0; i < errorCodeNum; i++) {
                    dataBuffer.position(i + 7);
                    errorCodeList.add(DataUtils.toUnsigned(dataBuffer.get()));
                }
            }

            info = new LogInfo(packageNum, 5, new ErrorLogInfo(startTime, faultState, errorCodeList.stream().mapToInt(Integer::valueOf).toArray()));
        } else if (logType == 2) {
            dataBuffer.position(1);
            startTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(5);
            endTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(9);
            // This voltage is kept as a raw integer count widened to float. The currents and EV
            // voltage that follow are in tenths, so a raw 0x64 0x00 here is 100.0, while the same
            // bytes below give 10.0.
            acceleratedVoltage = (dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8);
            dataBuffer.position(11);
            phaseCurrentMax = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8)) * 0.1f;
            dataBuffer.position(13);
            phaseCurrentAvg = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8)) * 0.1f;
            dataBuffer.position(15);
            phaseCurrentMin = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8)) * 0.1f;
            dataBuffer.position(17);
            evVoltage = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8)) * 0.1f;
            dataBuffer.position(19);
            timestamp = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(23);
            errorCode = DataUtils.toUnsigned(dataBuffer.get());
            dataBuffer.position(24);
            faultState = DataUtils.toUnsigned(dataBuffer.get());
            dataBuffer.position(25);
            // Byte 25 is the cycle point count, and one-byte points follow from offset 26.
            cyclePointNum = DataUtils.toUnsigned(dataBuffer.get());

            cyclePointList = new ArrayList<>();
            if (cyclePointNum > 0) {
                for (int i = 0; i < cyclePointNum; i++) {
                    dataBuffer.position(i + 26);
                    cyclePointList.add(DataUtils.toUnsigned(dataBuffer.get()));
                }
            }

            // Values are read as max, avg, min, but the constructor receives them as avg, min,
            // max.
            info = new LogInfo(packageNum, 2, new ChargingHistoryInfo(startTime, endTime, acceleratedVoltage, phaseCurrentAvg, phaseCurrentMin, phaseCurrentMax, evVoltage, timestamp, errorCode, faultState, cyclePointList.stream().mapToInt(Integer::valueOf).toArray()));
        } else if (logType == 3) {
            dataBuffer.position(1);
            startTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
            dataBuffer.position(5);
            // Type 3: the start time, a 16-bit fault code at 5, the maximum current in tenths at 7
            // and a raw 16-bit resistance at 9, so the record needs 11 bytes.
            faultCode = (dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8);
            dataBuffer.position(7);
            float maxCurrent = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8)) * 0.1f;
            dataBuffer.position(9);
            int resistance = ((dataBuffer.get() & 0xFF) + ((dataBuffer.get() & 0xFF) << 8));
            info = new LogInfo(packageNum, 3, new CurrentInfo(startTime, faultCode, maxCurrent, resistance));
        } else {
            // Only type 4 catches its own read errors, turning them into onFailure("parse fail"); it
            // reads four 4-byte values, so it needs 20 bytes in all. A short type 1, 2, 3 or 5
            // record throws to the caller. Any other type also reports onFailure("parse fail").
            if (logType == 4) {
                dataBuffer.position(1);
                try {
                    startTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
                    dataBuffer.position(5);
                    endTime = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
                    dataBuffer.position(9);
                    int powerEnergy = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
                    dataBuffer.position(13);
                    int cardEnergy = DataUtils.readInt32LE(new byte[]{dataBuffer.get(), dataBuffer.get(), dataBuffer.get(), dataBuffer.get()});
                    info = new LogInfo(packageNum, 4, new DeviceUsageInfo(startTime, powerEnergy, endTime, cardEnergy));
                    callback.onLog(info);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback.onFailure("parse fail");
            return;
        }
        callback.onLog(info);
    }

    /**
     * 解析设备服务器信息
     */
    public static DeviceInfo parseDeviceServer(byte[] data) {
        // Every byte after byte 0 becomes the server name. It goes on a new DeviceInfo, not on the
        // shared EquipmentInfo.
        byte[] bytes = DataUtils.copyBytes(data, 1, data.length - 1);
        String name = DataUtils.bytesToString(bytes);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceServer(name);

        return deviceInfo;
    }

    /**
     * 解析回复消息
     */
    public static void parseReply(byte[] data, ReplyCallback callback) {
        if (callback == null) {
            return;
        }
        // Byte 1 is the reply code and the text starts at offset 2. Packets of three bytes or
        // fewer report onFailure("0"). A null callback returns before the length check.
        if (data.length <= 3) {
            callback.onFailure("0");
        } else {
            String msg = DataUtils.bytesToString(DataUtils.copyBytes(data, 2, data.length - 2));
            callback.onReply(DataUtils.toUnsigned(data[1]), msg);
        }
    }

    /**
     * 解析位标志（与 parseBitFlags 相同）
     */
    public static Map<Integer, Integer> parseBitFlagsAlt(byte[] data) {
        // Reads the same four bytes with the same lookup rows as parseBitFlags and builds its own
        // new map on each call.
        Map<Integer, Integer> map = new HashMap<>();
        ByteBuffer buffer = ByteBuffer.wrap(DataUtils.copyBytes(data, 1, data.length - 1));
        byte[] bytes;
        buffer.position(0);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(0, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(0, i).getCode(), 0);
            }
        }
        buffer.position(1);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(1, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(1, i).getCode(), 0);
            }
        }
        buffer.position(2);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(2, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(2, i).getCode(), 0);
            }
        }
        buffer.position(3);
        bytes = DataUtils.byteToBits(buffer.get());
        for (int i = 0; i < bytes.length; i++) {
            if (DataUtils.toUnsigned(bytes[i]) == 1) {
                map.put(ChannelLookup.of(3, i).getCode(), 1);
            } else {
                map.put(ChannelLookup.of(3, i).getCode(), 0);
            }
        }
        return map;
    }
}
