/*
 * Maps the 32 error channels of the error-switch frames between a bit position and a channel code,
 * each with a message. A static table built once holds one instance per channel; of finds a
 * channel by byte and bit, and fromCode finds it by code.
 */
package lookup;

/**
 * The error channels of the error-switch frames: four bytes of eight bits, each slot one channel.
 * Slot (group, bit) holds channel code group * 8 + bit + 1.
 */
public final class ChannelLookup {
    private static final String UNKNOWN = "未知";
    private static final String[] MESSAGES = {
            "过压", "欠压", "过流", "漏电", "接地异常", "过温", "急停", "CP异常",
            "继电器粘连", "电表通信异常", "短路", "枪头过温", "PE断开", "读卡器异常", "拔枪异常", "N线异常",
            "频率异常", "电子锁异常", "计量异常", "存储异常", "直流漏电", "相序异常", "缺相", "输入过压",
            "输入欠压", "内部通信异常", "风扇异常", "时钟异常", "网络异常", "CC异常", "漏电自检失败", "电压采样异常",
    };
    private static final ChannelLookup[] TABLE = new ChannelLookup[MESSAGES.length];

    static {
        for (int i = 0; i < TABLE.length; i++) {
            // Slot i gets code i + 1, group i / 8 and bit i % 8, so i = 10 gives code 11 in group
            // 1 at bit 2.
            TABLE[i] = new ChannelLookup(i + 1, i / 8, i % 8, MESSAGES[i]);
        }
    }

    private final int code;
    private final int group;
    private final int bitIndex;
    private final String message;

    private ChannelLookup(int code, int group, int bitIndex, String message) {
        this.code = code;
        this.group = group;
        this.bitIndex = bitIndex;
        this.message = message;
    }

    /** The channel in byte group (0 to 3) at bit bitIndex (0 to 7, least significant first). */
    public static ChannelLookup of(int group, int bitIndex) {
        // The index is group * 8 + bitIndex, so of(1, 2) returns code 11. A bit above 7 runs into
        // the next group, and an index past 31 throws ArrayIndexOutOfBoundsException.
        return TABLE[group * 8 + bitIndex];
    }

    /** A code outside the table gives group and bit -1 and the message "未知". */
    public static ChannelLookup fromCode(int code) {
        if (code >= 1 && code <= TABLE.length) {
            return TABLE[code - 1];
        }
        // Codes outside 1 to 32, such as 0 or 33, get a new instance on each call.
        return new ChannelLookup(code, -1, -1, UNKNOWN);
    }

    public int getCode() {
        return code;
    }

    public int getGroup() {
        return group;
    }

    public int getBitIndex() {
        return bitIndex;
    }

    public String getMessage() {
        return message;
    }
}
