package ble.command;

import android.util.Log;

import app.util.BitPacker;
import app.util.ByteUtil;
import app.util.DataUtils;
import com.ixreno.common.sdk.equipment.BookInfo;
import lookup.ChannelLookup;
import config.VersionConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙指令构建工具类。
 * 所有方法均为静态工厂方法，用于生成特定用途的字节数组指令包。
 */
public class BleCommandBuilder {

    public static byte[] buildBookPacket(BookInfo book) {
        List<BookInfo.BookData> dataList = book.getBookDataList();  // 获取书籍数据列表
        long timeStamp = book.getTimestamp();

        // 分配足够长度的指令缓冲区
        ByteBuffer message = ByteBuffer.allocate(37);
        message.put((byte) 0xA0);
        message.put((byte) 0x1B);
        message.put(DataUtils.toByte(32));
        message.put((byte) 1);
        message.put(DataUtils.toByte(book.getTimeZone()));

        // 时间戳，8字节，按倒序写入
        message.put(DataUtils.longToBytes(timeStamp)[7]);
        message.put(DataUtils.longToBytes(timeStamp)[6]);
        message.put(DataUtils.longToBytes(timeStamp)[5]);
        message.put(DataUtils.longToBytes(timeStamp)[4]);
        message.put(DataUtils.longToBytes(timeStamp)[3]);
        message.put(DataUtils.longToBytes(timeStamp)[2]);
        message.put(DataUtils.longToBytes(timeStamp)[1]);
        message.put(DataUtils.longToBytes(timeStamp)[0]);

        // 21 is the byte count of the three entries that follow, 7 each: 2 type bytes, 2 start
        // bytes, 2 end bytes and 1 state byte. The length 32 is 1 + 1 (time zone) + 8 (timestamp)
        // + 1 (this byte) + 21, and 37 adds header, command, length, checksum and tail.
        message.put(DataUtils.toByte(21));
        // ByteBuffer.toString reports position, limit and capacity, not the bytes, so these logs
        // show only how far writing has advanced.
        Log.e("book *** ", message.toString());

        // Fewer than three entries are padded by calling add on this list with type-0 entries that
        // carry zero times and state, so the list must accept additions. Entries beyond the third
        // are never sent.
        int size = dataList.size();
        if (size < 3) {
            for (int i = 0; i < 3 - size; i++) {
                dataList.add(new BookInfo.BookData(0, null, 0, 0, 0));
            }
        }

        // 提取前3个 BookData（不足补空）
        for (int i = 0; i < 3; i++) {
            BookInfo.BookData data = dataList.get(i);

            Log.e("book ** ", book.toString());

            // Only types 0 and 1 write the two leading bytes. The length 32, the 21, the 35-byte
            // checksum window and the 37-byte buffer all assume every entry writes them.
            if (data.getType() == 0) {
                message.put((byte) 0);
                message.put((byte) 0);
                Log.e("book ** ", message.toString());
            }

            if (data.getType() == 1) {
                byte[] indexBytes = DataUtils.zeroBits();
                // Customize values 1 to 7 set slots 0 to 6. Any other value is ignored, and a
                // repeated value sets the same slot again. For example, {1, 3, 7} sets slots 0, 2
                // and 6.
                for (int j = 0; j < data.getCustomize().length; j++) {
                    switch (data.getCustomize()[j]) {
                        case 1 -> indexBytes[0] = 1;
                        case 2 -> indexBytes[1] = 1;
                        case 3 -> indexBytes[2] = 1;
                        case 4 -> indexBytes[3] = 1;
                        case 5 -> indexBytes[4] = 1;
                        case 6 -> indexBytes[5] = 1;
                        case 7 -> indexBytes[6] = 1;
                    }
                }

                Log.e("book **0 ", message.toString());
                message.put((byte) 1);
                message.put(BitPacker.packBits(indexBytes));
            }

            Log.e("book **1 ", message.toString());

            // Only the low 16 bits of the start and end times are sent, low byte first. For
            // example, 0x1234 goes out as 0x34 then 0x12.
            message.put((byte) (data.getStartTime() & 0xFF));
            message.put((byte) (data.getStartTime() >> 8 & 0xFF));

            message.put((byte) (data.getEndTime() & 0xFF));
            message.put((byte) (data.getEndTime() >> 8 & 0xFF));

            Log.e("book **2 ", message.toString());

            message.put(DataUtils.toByte(data.getState()));
            Log.e("book **3 ", message.toString());
        }

        // array() returns the buffer's backing array. At this point bytes 35 and 36 are still
        // zero, and the checksum and tail put later also appear in the array returned at the end.
        byte[] bytes = message.array();
        // 35 is the 37-byte buffer minus the checksum and tail, so it covers everything written so
        // far.
        byte[] checkBytes = DataUtils.copyBytes(bytes, 0, 35);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和与帧尾
        message.put(checksum);
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建控制器配置指令（类型、系统、NFC、RFID 各一字节）。
     *
     * @param type   控制器类型
     * @param system 系统
     * @param nfc    NFC
     * @param rfid   RFID
     * @return 构建完成的指令字节数组
     */
    public static byte[] buildEquipmentConfigPacket(int type, int system, int nfc, int rfid) {
        // 总字节长度：包头、命令类型、数据长度、子命令、四个参数、校验和、包尾，共 10 字节
        ByteBuffer message = ByteBuffer.allocate(10);
        // 包头标识, 固定为 0xA0
        message.put((byte) 0xA0);
        // 命令类型标识
        message.put((byte) 4);
        // 数据长度 5（子命令 + 四个参数）
        message.put((byte) 5);
        // 子命令 1
        message.put(DataUtils.toByte(1));
        // 第一个 int 参数（1 字节）
        message.put(DataUtils.toByte(type));
        // 第二个 int 参数（1 字节）
        message.put(DataUtils.toByte(system));
        // 第三个 int 参数（1 字节）
        message.put(DataUtils.toByte(nfc));
        // 第四个 int 参数（1 字节）
        message.put(DataUtils.toByte(rfid));

        // 计算校验和：覆盖前 8 字节
        byte[] checkBytes = DataUtils.copyBytes(message.array(), 0, 8);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和
        message.put(checksum);
        // 包尾标识，固定为 0xB0
        message.put((byte) 0xB0);

        // 返回构建完成的完整指令字节数组
        return message.array();
    }

    /**
     * 构建文本指令帧。
     *
     * @param text 要编码为指令字节的文本内容（使用默认平台编码）
     * @return 组包后的完整指令字节数组，包含包头、命令字、文本字节、校验字节和包尾
     */
    public static byte[] buildServerPacket(String text) {
        // 将字符串内容转换为字节数组（默认平台编码）
        byte[] textBytes = text.getBytes();
        // 计算文本内容字节长度
        int textLength = textBytes.length;
        // 分配总长度为文本长度 + 6 字节（包头、命令、长度、子命令、校验、包尾）
        ByteBuffer message = ByteBuffer.allocate(textLength + 6);
        message.put((byte) 0xA0);
        // Command 14 with sub-command 1 carries text. buildServerQuery uses command 14 with data
        // byte 0 and no text.
        message.put((byte) 14);
        // The length field is one byte and counts the sub-command plus the text. getBytes uses the
        // platform default charset, UTF-8 on Android, so a non-ASCII character takes several
        // bytes. For example, "ab" gives a length field of 3 and an 8-byte buffer.
        message.put(DataUtils.toByte(textLength + 1));
        message.put(DataUtils.toByte(1));
        // 将文本内容字节逐个添加到缓冲区
        for (int i = 0; i < textBytes.length; i++) {
            message.put(textBytes[i]);
        }
        // 计算校验值：从第0位开始，到文本内容尾部（即 textLength + 4 前的字节）
        byte[] raw = message.array();

        // textLength + 4 covers header, command, length, sub-command and text, which is every byte
        // before the checksum.
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, textLength + 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验字节
        message.put(checksum);
        // 添加包尾（结束帧标志）
        message.put((byte) 0xB0);

        // 返回完整的字节指令数组
        return message.array();
    }

    /**
     * 构建记录指令包，用于传输时间范围、数据值等记录信息。
     * <p>
     * 包结构如下：
     * - 1 字节：包头标志（0xA0）
     * - 1 字节：包类型标识（固定为 5）
     * - 1 字节：数据长度（数组长度 + 10）
     * - 1 字节：指令类型（固定为 10）
     * - 4 字节：开始时间（int）
     * - 4 字节：结束时间（int）
     * - 1 字节：mask 标志
     * - 每项 1 字节：数组中的值乘以 10 后取整
     * - 1 字节：校验和
     * - 1 字节：包尾标志（0xB0）
     *
     * @param start_time 开始时间
     * @param end_time   结束时间
     * @param mask       标志位
     * @param values     主体数据数组
     * @return 构造完成的字节数据包
     */
    public static byte[] buildPowerCurvePacket(int start_time, int end_time, int mask, float[] values) {
        // Layout: 4 header bytes, 4 start bytes, 4 end bytes, the mask, one byte per value, then
        // checksum and tail. With 4 values the buffer is 19 bytes, the length field is 14 and the
        // checksum covers 17 bytes.
        Log.e("start", "start:" + start_time);
        Log.e("end", "end:" + end_time);
        // 总缓冲区长度：数组长度 + 15
        ByteBuffer message = ByteBuffer.allocate(values.length + 15);

        // 起始字节
        message.put((byte) 0xA0);
        // 包类型
        message.put((byte) 5);
        // 数据长度 = 数组长度 + 10
        message.put(DataUtils.toByte(values.length + 10));
        // 指令类型 10
        message.put(DataUtils.toByte(10));

        // 起始时间（int）
        message.put(DataUtils.intToBytes(start_time)[3]);
        // Together with the line above, this writes intToBytes indices 3 down to 0, so the wire
        // order is the reverse of that array. The end time below follows the same order.
        message.put(DataUtils.intToBytes(start_time)[2]);
        message.put(DataUtils.intToBytes(start_time)[1]);
        message.put(DataUtils.intToBytes(start_time)[0]);

        // 结束时间（int）
        message.put(DataUtils.intToBytes(end_time)[3]);
        message.put(DataUtils.intToBytes(end_time)[2]);
        message.put(DataUtils.intToBytes(end_time)[1]);
        message.put(DataUtils.intToBytes(end_time)[0]);

        // mask 值
        message.put(DataUtils.toByte(mask));

        // 主体数据，每项乘以 10 后取整
        for (int i = 0; i < values.length; i++) {
            // Each value is scaled by 10 and rounded into one byte, so 12.5 goes out as 125. Only
            // one decimal place survives, and the scaled value must fit in a single byte.
            message.put(DataUtils.toByte(DataUtils.roundFloat(values[i] * 10)));
        }

        // 校验和覆盖前 values.length + 13 字节
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, values.length + 13);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        // 包尾
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建取消预约数据包。
     * <p>
     * 数据包结构说明：
     * - 0xA0：起始字节（Packet Header）
     * - 0x05：包类型标识（Packet Type）
     * - 0x01：数据长度（DataLength）
     * - 0x0C：子命令
     * - 校验和：根据起始字节到命令字部分计算得出
     * - 0xB0：结束标志（End Flag）
     *
     * @return 状态查询数据包的字节数组
     */
    public static byte[] buildCancelAppointmentPacket() {
        // Command 5 frames are told apart by the byte after the length. It is 0x0C here, 4 in
        // buildUnlockPacket, 2 in buildFinishChargingPacket, 1 in buildChargingPowerPacket, 10 in
        // buildPowerCurvePacket and 13 in buildPowerCurveRecordPacket.
        ByteBuffer message = ByteBuffer.allocate(6);
        message.put((byte) 0xA0);
        message.put((byte) 5);
        message.put((byte) 1);
        message.put((byte) 0x0C);
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        message.put(checksum);
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建 Map<Integer, Integer> 的传输包，用于将通道 ID 映射的值进行打包，通过 BLE 发送。
     *
     * @param map 键为通道 ID，值为数值的映射表
     * @return 构造完成的字节数据包，若 map 为 null 或空则返回 null
     */
    public static byte[] buildErrorConfigPacket(Map<Integer, Integer> map) {
        // Returns null instead of a frame for a null or empty map, so callers must check the
        // result before sending.
        if (null == map || map.isEmpty()) {
            return null;
        }

        // 总长度：包头、类型、长度、子命令、4 个打包字节、校验和、包尾，共 10 字节
        ByteBuffer message = ByteBuffer.allocate(10);
        message.put((byte) 0xA0);
        // Command 16 with sub-command 1 carries channel values. buildErrorConfigQuery sends command 16
        // with data byte 0.
        message.put((byte) 16); // 类型标识

        // 长度字段固定为 5
        message.put(DataUtils.toByte(5));

        // 子命令固定为 1
        message.put(DataUtils.toByte(1));

        // 获取所有键
        List<Integer> index = new ArrayList<>();
        for (Integer i : map.keySet()) {
            Integer key = i;
            index.add(key);
        }

        // 存储每个字节组的内容
        byte[] byte0 = DataUtils.zeroBits();
        byte[] byte1 = DataUtils.zeroBits();
        byte[] byte2 = DataUtils.zeroBits();
        byte[] byte3 = DataUtils.zeroBits();

        // ChannelLookup places each key in group 0 to 3 at a slot index. A key whose group is
        // outside 0 to 3 is not sent. When two keys share a group and slot, the one later in
        // keySet order wins.
        for (int i = 0; i < index.size(); i++) {
            int index1 = index.get(i);

            // 根据通道所属行设置对应数据位
            if (ChannelLookup.fromCode(index1).getGroup() == 0) {
                // The map value itself, not a fixed flag, is stored in the slot that packBits
                // later combines.
                byte0[ChannelLookup.fromCode(index1).getBitIndex()] = DataUtils.toByte(map.get(index1));
            }
            if (ChannelLookup.fromCode(index1).getGroup() == 1) {
                byte1[ChannelLookup.fromCode(index1).getBitIndex()] = DataUtils.toByte(map.get(index1));
            }
            if (ChannelLookup.fromCode(index1).getGroup() == 2) {
                byte2[ChannelLookup.fromCode(index1).getBitIndex()] = DataUtils.toByte(map.get(index1));
            }
            if (ChannelLookup.fromCode(index1).getGroup() == 3) {
                byte3[ChannelLookup.fromCode(index1).getBitIndex()] = DataUtils.toByte(map.get(index1));
            }
        }

        // 将各组拼装为字节并放入消息内容
        message.put(BitPacker.packBits(byte0));
        message.put(BitPacker.packBits(byte1));
        message.put(BitPacker.packBits(byte2));
        message.put(BitPacker.packBits(byte3));

        // 计算校验和（从第 0 字节到数据末尾）
        byte[] arr = message.array();
        byte[] checkBytes = DataUtils.copyBytes(arr, 0, 8);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        // 添加包尾
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建解锁数据包。
     * <p>
     * 消息格式说明：
     * - [0xA0]      起始字节；
     * - [0x05]      包类型标识；
     * - [0x01]      数据长度；
     * - [0x04]      命令字；
     * - [校验位]     前 4 字节的校验和；
     * - [0xB0]      结尾字节；
     *
     * @param selectedStr 未使用
     * @return 构建好的数据包字节数组
     */
    public static byte[] buildUnlockPacket(String selectedStr) {
        // 创建总长度为 6 字节的缓冲区
        ByteBuffer message = ByteBuffer.allocate(6);

        // 起始字节，表示请求包的起始位置
        message.put((byte) 0xA0);

        // 包类型，标识这是一个特定功能的请求
        message.put((byte) 5);

        // 数据长度
        message.put((byte) 1);

        // 命令字段
        message.put((byte) 4);

        // 计算前 4 字节的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 添加校验字节
        message.put(checksum);

        // 添加结尾字节，表示包的结束
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建浮点数发送数据包。
     * <p>
     * 将一个浮点数转换为可发送的字节数组，用于通信协议的浮点数传输。
     * <p>
     * 消息结构为：
     * - 包头：{@code 0xA0}
     * - 包类型：{@code 0x05}
     * - 数据长度：{@code 0x03}
     * - 子命令：{@code DataUtils.toByte(1)}
     * - 浮点数数据：将 {@code num * 10} 后取整，表示为两个字节
     * - 校验和：对前6字节计算校验和
     * - 包尾：{@code 0xB0}
     *
     * @param num 待传输的浮点数
     * @return 构建后的字节数组，用于发送
     */
    public static byte[] buildChargingPowerPacket(float num) {
        // 总长度：包头(1) + 类型(1) + 长度(1) + 子命令(1) + 数据(2) + 校验(1) + 包尾(1) = 8 字节
        ByteBuffer message = ByteBuffer.allocate(8);

        // 包头
        message.put((byte) 0xA0);
        // 包类型
        message.put((byte) 5);
        // 数据长度
        message.put((byte) 3);
        // 子命令
        message.put(DataUtils.toByte(1));
        // 将浮点数乘以10并取整，转换为两个字节（低位 + 高位）发送
        message.put((byte) (DataUtils.roundFloat(num * 10) & 0xFF));
        // The scaled value is split into a low byte and then bits 8 to 15, giving a 16-bit count
        // of tenths. For example, 23.4 scales to 234 and is sent as 0xEA, 0x00. -1.5 scales to -15
        // and is sent as 0xF1, 0xFF.
        message.put((byte) (DataUtils.roundFloat(num * 10) >> 8));

        // 计算校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 6);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和
        message.put(checksum);

        // 添加包尾
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建请求数据包，用于向 BLE 设备发送控制命令。
     * <p>
     * 数据包结构说明如下：
     * - 0xA0：起始字节，用于标识该包的开始。
     * - 0x05：包类型标识。
     * - 0x01：请求的数据长度，表示后续内容总长度为 1 字节。
     * - 0x02：命令请求字，表示当前请求的具体命令内容。
     * - 校验位：计算前 4 个字节的校验和，以验证数据包完整性。
     * - 0xB0：结束字节，表示该数据包的结束。
     *
     * @return 构造完成的请求数据包字节数组
     */
    public static byte[] buildFinishChargingPacket() {
        ByteBuffer message = ByteBuffer.allocate(6);
        message.put((byte) 0xA0);
        message.put((byte) 5);
        message.put((byte) 1);
        message.put(DataUtils.toByte(2));

        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建设备标识查询数据包。
     * <p>
     * 其结构如下：
     * - 包头：0xA0（用于标识数据包的开始）
     * - 命令字节：0x00
     * - 数据长度标识：0x00
     * - 校验和：对前三个字节计算
     * - 包尾：0xB0（标识数据包结束）
     *
     * @return 构建完成的设备标识查询数据包字节数组
     */
    public static byte[] buildEquipmentIdQuery() {
        // Length-0 frames are 5 bytes: header, command, length 0, a checksum over those 3 bytes,
        // then the tail. This, reset, start and stop differ only in the command byte: 0, 2, 1 and
        // 6.
        ByteBuffer message = ByteBuffer.allocate(5);
        // 数据包起始标记
        message.put((byte) 0xA0);
        // 命令字节
        message.put((byte) 0x00);
        // 数据长度标识
        message.put(DataUtils.toByte(0));

        // 计算校验和（只校验前三个字节）
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 3);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 存储校验和
        message.put(checksum);

        // 数据包结束标记
        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建设备信息（含固件版本）查询数据包。
     *
     * @return 构造完成的设备信息查询数据包
     */
    public static byte[] buildEquipmentInfoQuery() {
        // 分配一个固定长度为5字节的缓冲区，用于存放命令数据
        ByteBuffer message = ByteBuffer.allocate(5);

        // 添加包头标识
        message.put((byte) 0xA0);

        // 添加命令代码 0x02
        message.put((byte) 0x02);

        // 数据长度 0
        message.put(DataUtils.toByte(0));

        // 计算前3个字节的校验和，确保数据传输的完整性
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 3);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到数据包中
        message.put(checksum);

        // 添加包尾标识，表示数据包的结束
        message.put((byte) 0xB0);

        // 返回构建好的命令数据包的字节数组
        return message.array();
    }

    /**
     * 构建设备编号查询数据包。
     * <p>
     * 结构如下：
     * - 0xA0：包头，表示这是一个命令包。
     * - 0x01：命令代码。
     * - 0x00：数据长度，此处为空。
     * - 校验和：从包头到数据长度的字节校验和。
     * - 0xB0：包尾，表示命令包的结束。
     *
     * @return 构建好的设备编号查询数据包的字节数组。
     */
    public static byte[] buildEquipmentNumberQuery() {
        ByteBuffer message = ByteBuffer.allocate(5);
        message.put((byte) 0xA0);
        message.put((byte) 1);
        message.put(DataUtils.toByte(0));

        byte[] raw = message.array();
        // 计算校验和（从包头到数据长度）
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 3);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        message.put((byte) 0xB0);

        return message.array();
    }

    /**
     * 构建充电状态查询数据包。
     * <p>
     * 数据包结构说明：
     * - 0xA0：包头，用于标识数据包的开始
     * - 0x06：命令标识
     * - 0x00：数据长度
     * - 校验和：对前三个字节计算，用于验证数据包的完整性
     * - 0xB0：包尾，用于标识数据包的结束
     *
     * @return 构造完成的充电状态查询数据包的字节数组
     */
    public static byte[] buildStateQuery() {
        // 分配一个5字节的缓冲区来存储数据包
        ByteBuffer message = ByteBuffer.allocate(5);
        // 设置包头
        message.put((byte) 0xA0);
        // 设置命令标识
        message.put((byte) 6);
        // 设置数据长度为0
        message.put(DataUtils.toByte(0));

        // 计算数据包的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 3);
        // 将校验和添加到数据包中
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        // 设置包尾
        message.put((byte) 0xB0);

        // 返回构造完成的数据包字节数组
        return message.array();
    }


    /**
     * 构建预约功率曲线指令包。
     *
     * @param start 起始时间
     * @param end   结束时间
     *            参数 mask: 用于标记数据类型或模式等标识符
     *            参数 powers: 各时段功率
     * @return 返回构造好的字节数组，可用于通过蓝牙等方式发送设备指令。
     */
    public static byte[] buildPowerCurveRecordPacket(int start, int end, int mask, float[] powers) {
        // 输出日志信息，记录起始和结束参数值
        Log.e("durationCharge", "start:" + start);
        Log.e("durationCharge", "end:" + end);

        // 创建ByteBuffer实例，初始化大小后用于构造数据包
        ByteBuffer message = ByteBuffer.allocate(powers.length + 15);
        // 添加包头标志
        message.put((byte) 0xA0);
        // 添加类型标识
        message.put((byte) 5);
        // 添加数据长度
        message.put(DataUtils.toByte(powers.length + 10));
        // 添加指令标识
        message.put(DataUtils.toByte(13));
        // 添加起始参数值（4字节）到缓冲区
        message.put(DataUtils.intToBytes(start)[3]);
        // This uses the same field order as buildPowerCurvePacket. The start and end values are each
        // written from intToBytes index 3 down to 0, reversing that array.
        message.put(DataUtils.intToBytes(start)[2]);
        message.put(DataUtils.intToBytes(start)[1]);
        message.put(DataUtils.intToBytes(start)[0]);
        // 添加结束参数值（4字节）到缓冲区
        message.put(DataUtils.intToBytes(end)[3]);
        message.put(DataUtils.intToBytes(end)[2]);
        message.put(DataUtils.intToBytes(end)[1]);
        message.put(DataUtils.intToBytes(end)[0]);

        // 添加mask值到缓冲区
        message.put(DataUtils.toByte(mask));
        // 遍历powers数组，处理并添加每个元素到缓冲区
        for (int i = 0; i < powers.length; i++) {
            // Values at or below 1.0, including zero and negatives, are sent as the fixed value 1
            // instead of being scaled. So 1.0 goes out as 1, while 1.2 goes out as 12.
            if (powers[i] <= 1.0f) {
                message.put(DataUtils.toByte(DataUtils.roundFloat(1)));
            } else {
                // 对值进行缩放并添加到缓冲区
                message.put(DataUtils.toByte(DataUtils.roundFloat(powers[i] * 10)));
            }
        }

        // 计算消息的校验和
        byte[] raw = message.array();
        // powers.length + 13 covers every byte before the checksum. For example, 5 values give a
        // 20-byte buffer, a length field of 15 and a checksum over 18 bytes.
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, powers.length + 13);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和到缓冲区
        message.put(checksum);
        // 添加包尾标志
        message.put((byte) 0xB0);

        // 返回构造好的字节数组
        return message.array();
    }

    /**
     * 构建最大电流读取或设置的指令数据包。
     * <p>
     * 该方法根据传入的参数构建一个具有特定格式的字节数组，用于与硬件设备通信。
     * 数据包中包含命令标识、数据长度、设备列表长度以及具体的设备类型索引值。
     * 此外，还会附加校验和。
     *
     * @param length 设备列表的长度，决定数据包的大小
     * @param index  当只有一项数据时提供的索引值，用于指定特定设备类型
     * @return 构建完成的字节数组数据包
     */
    public static byte[] buildMaxCurrentPacket(int length, int index) {
        // 创建足够容纳整个数据包的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(length + 6);
        message.put((byte) 0xA0);
        message.put((byte) 23); // 设备命令标识符
        message.put(DataUtils.toByte(length + 1)); // 数据长度
        message.put(DataUtils.toByte(length)); // 设备列表长度

        // Only length 1 writes a list item. For any other length, the item slots keep the zeros
        // from allocate, and the checksum and tail follow them. A length of 0 gives a 6-byte frame
        // whose count byte is 0. For example, length 1 with index 3 gives A0 17 02 01 03, then the
        // checksum and B0.
        if (length == 1) {
            // 如果设备列表中只有一项数据，则使用提供的index值设置该数据项
            message.put(DataUtils.toByte(index));
        }
        message.position(length + 4);

        // 计算并设置数据包的校验和
        byte[] raw = message.array();
        // length + 4 is header, command, length field, count byte and items: every byte before the
        // checksum.
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, length + 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum); // 校验和

        message.put((byte) 0xB0); // 命令尾部标识符

        return message.array(); // 返回构建完成的数据包
    }

    /**
     * 构建额定参数查询数据包的方法。
     *
     * @return 返回一个字节数组，表示构建好的数据包。
     */
    public static byte[] buildDeviceParamsQuery() {
        // 创建一个固定大小为6字节的ByteBuffer来存储数据包
        ByteBuffer message = ByteBuffer.allocate(6);

        // 添加包的开始标志
        message.put((byte) 0xA0);
        // 添加包的功能标识
        message.put((byte) 15);
        // 添加数据包的长度
        message.put(DataUtils.toByte(1));
        // 添加同步标识
        message.put(DataUtils.toByte(0));

        // 计算数据包的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        // 获取校验和
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        // 添加包的结束标志
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建预约信息查询数据包。
     *
     * @return 返回预约信息查询数据包字节数组。
     */
    public static byte[] buildBookInfoQuery() {
        // 创建一个容量为6的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(6);
        // 固定的起始字节
        message.put((byte) 0xA0);
        // 功能标识位
        message.put((byte) 27);
        // 功能长度标识
        message.put(DataUtils.toByte(1));
        // 功能开关标识
        message.put((byte) 0);

        // 使用ByteUtil计算校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和
        message.put(checksum);

        // 固定的结束字节
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建控制器配置查询数据包。
     *
     * @return 返回构造好的命令数据包的字节数组。
     */
    public static byte[] buildEquipmentConfigQuery() {
        // 创建一个容量为6的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(6);
        // 命令开始
        message.put((byte) 0xA0);
        // 命令编码
        message.put((byte) 4);
        // 数据长度
        message.put((byte) 1);
        // 禁用命令标识
        message.put(DataUtils.toByte(0));

        // 使用ByteUtil计算数据包的校验和
        byte[] raw = message.array();
        // Command 4 with data byte 0 is this frame. buildEquipmentConfigPacket uses command 4 with
        // sub-command 1, four value bytes and length 5.
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到数据包中
        message.put(checksum);
        // 命令结束标志
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建故障码开关查询数据包
     * 此方法构建一个特定功能的数据包，用于读取故障码开关
     * 数据包结构包括数据包头、功能码、数据长度、数据内容和校验和
     *
     * @return 返回构建好的数据包字节数组
     */
    public static byte[] buildErrorConfigQuery() {
        // 分配一个固定大小为6的缓冲区用于存储数据包
        ByteBuffer message = ByteBuffer.allocate(6);

        // 设置数据包头
        message.put((byte) 0xA0);
        // 设置功能码，这里为模式设置功能
        message.put((byte) 16);
        // 设置数据长度，这里需要为1，表示后面跟随的数据有一个字节
        message.put(DataUtils.toByte(1));
        // 设置数据内容 0
        message.put(DataUtils.toByte(0));

        // 计算前4个字节的校验和，用于数据包完整性校验
        byte[] tmp = message.array();
        byte[] utils = DataUtils.copyBytes(tmp, 0, 4);
        byte checksum = ByteUtil.checksum(utils);

        // 将校验和放入缓冲区
        message.put(checksum);

        // 设置数据包尾
        message.put((byte) 0xB0);

        // 返回构建好的数据包字节数组
        return message.array();
    }


    /**
     * 构建日志查询数据包。
     * <p>
     * 该方法构建一个包含日志编号的字节数组，用于发送到设备。
     * 数据包的结构包含起始字节、限制值、校验和以及结束字节。
     *
     * @param logId 日志编号，选择设备返回的日志。
     * @return 返回构建好的数据包的字节数组。
     */
    public static byte[] buildLogQuery(int logId) {
        // 创建ByteBuffer实例，初始化容量为8，用于存储数据包内容
        ByteBuffer message = ByteBuffer.allocate(8);

        // 数据包起始字节
        message.put((byte) 0xA0);
        // 指令标识字节
        message.put((byte) 24);
        // 数据长度标识
        message.put(DataUtils.toByte(3));
        // 保留字段
        message.put((byte) 0);

        // 存放限制值的低字节和高字节
        message.put((byte) (logId & 0xFF));
        // Only bits 0 to 15 of logId are sent, low byte first. For example, 300 goes out as 0x2C,
        // 0x01.
        message.put((byte) (logId >> 8));

        // 计算并存放校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 6);
        message.put(ByteUtil.checksum(checkBytes));

        // 数据包结束字节
        message.put((byte) 0xB0);

        // 返回构建好的字节数组
        return message.array();
    }




    /**
     * 构建服务器查询数据包。
     * <p>
     * 该方法构建一个包含特定信息的字节数组，用于与设备通信。
     * 数据包的结构包括起始字节、命令字、数据长度、数据内容、校验和以及结束字节。
     *
     * @return 包含构建好的数据包的字节数组
     */
    public static byte[] buildServerQuery() {
        // 创建一个容量为6的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(6);
        // 添加数据包的起始字节
        message.put((byte) 0xA0);
        // 添加命令字节，表示操作或请求
        message.put((byte) 14);
        // 添加数据长度，此处为1字节
        message.put(DataUtils.toByte(1));
        // 添加数据内容，此处为0
        message.put(DataUtils.toByte(0));

        // 计算数据包的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 添加校验和到数据包
        message.put(checksum);
        // 添加数据包的结束字节
        message.put((byte) 0xB0);

        // 返回构建好的数据包字节数组
        return message.array();
    }


    /**
     * 构建 Wi-Fi 名称查询包
     * <p>
     * 此方法构建一个特定格式的字节数组，用于表示标志打开的状态
     * 字节数组的构建过程中包括了起始标志、命令字、数据长度、标志值和校验和等信息
     *
     * @return 返回构建好的字节数组
     */
    public static byte[] buildWifiSsidQuery() {
        // 创建一个容量为6的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(6);
        // 开始标志
        message.put((byte) 0xA0);
        // 命令字
        message.put((byte) 8);
        // 数据长度
        message.put(DataUtils.toByte(1));
        // 标志值
        message.put((byte) 4);

        // 计算校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到缓冲区
        message.put(checksum);
        // 结束标志
        message.put((byte) 0xB0);

        // 返回构建好的字节数组
        return message.array();
    }

    /**
     * 构建 Wi-Fi 状态查询包
     * <p>
     * 该方法构建一个用于关闭标志的字节数组包，包含标志、长度和校验位等信息。
     *
     * @return 返回构建好的字节数组
     */
    public static byte[] buildWifiStateQuery() {
        // 分配一个固定大小为6的字节缓冲区
        ByteBuffer message = ByteBuffer.allocate(6);
        // 添加起始标志
        message.put((byte) 0xA0);
        // 添加命令字
        message.put((byte) 8);
        // 添加数据长度
        message.put(DataUtils.toByte(1));
        // 添加实际数据内容（这里为0，表示关闭标志）
        message.put((byte) 0);

        // 计算校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 添加校验位
        message.put(checksum);
        // 添加结束标志
        message.put((byte) 0xB0);

        // 返回构建的字节数组
        return message.array();
    }


    /**
     * 构建一个 Wi-Fi 指令封包。
     * 此方法用于创建并填充一个ByteBuffer，以包含特定的级别信息和数据内容。
     * 它还计算并添加一个校验和，以确保数据的完整性。
     *
     * @param command Wi-Fi 指令，1 连接，2 断开。
     * @return 返回一个字节数组，包含完整的封包数据。
     */
    public static byte[] buildWifiCommandPacket(int command) {
        // Command 8 is shared, and the byte after the length selects the frame: 0 flag off, 1 and
        // 2 text, 3 level, 4 flag on. The length is 2 here because the level byte follows the 3.
        ByteBuffer message = ByteBuffer.allocate(7);

        // 开始标志位固定为0xA0
        message.put((byte) 0xA0);
        // 第一个数据字段，固定值为8
        message.put((byte) 8);
        // 第二个数据字段，长度为2
        message.put(DataUtils.toByte(2));
        // 第三个数据字段，固定值为3
        message.put((byte) 3);
        // 将传入的级别信息转换为字节并添加到ByteBuffer中
        message.put(DataUtils.toByte(command));

        // 计算校验和，范围从数组的第0位到第4位
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 5);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到ByteBuffer中
        message.put(checksum);
        // 结束标志位固定为0xB0
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建一个时间戳数据包。
     * <p>
     * 该方法生成一个包含特定时间戳的字节数组，用于向设备同步时间。
     *
     * @param timeStamp 要同步的时间戳。
     * @return 包含时间戳数据包的字节数组。
     */
    public static byte[] buildTimestampPacket(long timeStamp) {
        // 创建一个13字节的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(13);
        // 数据包的开始标志
        message.put((byte) 0xA0);
        // 数据包的命令字
        message.put((byte) 3);
        // 数据长度
        message.put((byte) 8);

        // 将长整型时间戳转换为字节数组，并添加到消息中
        message.put(DataUtils.longToBytes(timeStamp)[7]);
        // With the line above, bytes go out from longToBytes index 7 down to 0. That totals 3
        // header bytes + 8 + checksum + tail = 13.
        message.put(DataUtils.longToBytes(timeStamp)[6]);
        message.put(DataUtils.longToBytes(timeStamp)[5]);
        message.put(DataUtils.longToBytes(timeStamp)[4]);
        message.put(DataUtils.longToBytes(timeStamp)[3]);
        message.put(DataUtils.longToBytes(timeStamp)[2]);
        message.put(DataUtils.longToBytes(timeStamp)[1]);
        message.put(DataUtils.longToBytes(timeStamp)[0]);

        // 计算数据包的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 11);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到消息中
        message.put(checksum);
        // 数据包的结束标志
        message.put((byte) 0xB0);

        // 返回构建好的数据包
        return message.array();
    }



    /**
     * 构建时区数据包。
     *
     * @param zone 时区。
     * @return 返回构建好的数据包的字节数组。
     */
    public static byte[] buildTimeZonePacket(int zone) {
        // 创建一个容量为6的ByteBuffer
        ByteBuffer message = ByteBuffer.allocate(6);
        // 数据包的开始标志
        message.put((byte) 0xA0);
        // 数据包的命令字
        message.put((byte) 11);
        // 数据包内容长度标识
        message.put(DataUtils.toByte(1));

        // 根据 VersionConfig 中两个值的比较结果决定时区是否加 12
        if (VersionConfig.version < VersionConfig.requiredVersion) {
            // When VersionConfig.version is below requiredVersion, 12 is added before
            // sending, so a zone of 3 goes out as 15. Otherwise the zone is sent unchanged.
            message.put(DataUtils.toByte(zone + 12));
        } else {
            message.put(DataUtils.toByte(zone));
        }

        // 计算数据包的校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 4);
        byte checksum = ByteUtil.checksum(checkBytes);

        // 将校验和添加到数据包中
        message.put(checksum);
        // 数据包的结束标志
        message.put((byte) 0xB0);

        // 返回构建好的数据包
        return message.array();
    }


    /**
     * 构建一个编码数据包
     * 此方法将一个十六进制字符串转换为字节数组，并构造一个符合特定格式的编码数据包
     *
     * @param encoded 输入的十六进制字符串
     * @return 返回一个字节数组，表示构建的编码数据包的完整内容
     */
    public static byte[] buildUserIdPacket(String encoded) {
        // 将输入的十六进制字符串转换为字节数组
        byte[] otp = DataUtils.hexToBytes(encoded);

        // 创建固定 15 字节的缓冲区
        ByteBuffer message = ByteBuffer.allocate(15);
        // 数据包起始标志
        message.put((byte) 0xA0);
        // 命令字
        message.put((byte) 12);
        // 数据长度标识
        message.put(DataUtils.toByte(10));

        // 遍历字节数组，将每个字节添加到消息中
        for (int i = 0; i < otp.length; i++) {
            // hexToBytes must yield exactly 10 bytes. More than 10 overflows the 15-byte buffer
            // with BufferOverflowException. Fewer than 10 moves the checksum and tail ahead of
            // their fixed positions 13 and 14.
            message.put(otp[i]);
        }

        // 计算并添加校验和
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, 13);
        byte checksum = ByteUtil.checksum(checkBytes);
        message.put(checksum);

        // 数据包结束标志
        message.put((byte) 0xB0);

        return message.array();
    }


    /**
     * 构建文本数据包（子命令 2）
     * <p>
     * 此方法将输入的文本转换为特定格式的字节数组，以便发送
     *
     * @param sendStr 待发送的文本字符串
     * @return 返回构建好的文本数据包的字节数组
     */
    public static byte[] buildPasswordPacket(String sendStr) {
        // 将文本字符串转换为字节数组
        byte[] textBytes = sendStr.getBytes();
        // 获取文本消息的长度
        int length = textBytes.length;

        // 构建文本数据包
        ByteBuffer message = ByteBuffer.allocate(length + 6);
        // 添加数据包起始标志
        message.put((byte) 0xA0);
        // 添加消息类型标识
        message.put((byte) 8);
        // 添加消息长度标识
        message.put(DataUtils.toByte(length + 1));
        // 添加子命令 2
        message.put((byte) 2);

        // 将文本消息字节逐个添加到数据包中
        for (int i = 0; i < textBytes.length; i++) {
            message.put(textBytes[i]);
        }

        // 计算校验和
        byte[] raw = message.array();
        // length + 4 is every byte before the checksum. This method and buildSsidPacket
        // differ only in the sub-command byte, 2 versus 1.
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, length + 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验和
        message.put(checksum);
        // 添加包尾标志
        message.put((byte) 0xB0);

        // 返回构建好的数据包字节数组
        return message.array();
    }


    /**
     * 构建文本消息包（子命令 1）
     * 该方法将输入的文本消息转换为特定格式的字节数组，用于发送，
     * 包括消息头、消息类型、消息长度、子命令、文本内容以及校验位和消息尾。
     *
     * @param textStr 输入的文本消息字符串
     * @return 返回构建好的字节数组消息包
     */
    public static byte[] buildSsidPacket(String textStr) {
        // 将文本消息字符串转换为字节数组
        byte[] textBytes = textStr.getBytes();
        // 获取文本消息的长度
        int length = textBytes.length;

        // 创建ByteBuffer以构建消息包
        ByteBuffer message = ByteBuffer.allocate(length + 6);
        // 添加消息头
        message.put((byte) 0xA0);
        // 设置消息类型标识
        message.put((byte) 8);
        // 设置消息长度
        message.put(DataUtils.toByte(length + 1));
        // 设置子命令 1
        message.put((byte) 1);

        // 将文本消息字节逐个添加到消息中
        for (int i = 0; i < textBytes.length; i++) {
            message.put(textBytes[i]);
        }

        // 计算校验位
        byte[] raw = message.array();
        byte[] checkBytes = DataUtils.copyBytes(raw, 0, length + 4);
        byte checksum = ByteUtil.checksum(checkBytes);
        // 添加校验位
        message.put(checksum);
        // 添加消息尾
        message.put((byte) 0xB0);

        // 返回构建好的消息字节数组
        return message.array();
    }
}
