/*
 * Builds the bytes the charger's firmware update writes, and names the boot loader's replies.
 * start, eot, end and abort each return a fresh array, so a caller may change one without touching
 * the next. decode maps each reply to one fixed string, with "" for anything unknown.
 */
package command;

import java.nio.charset.StandardCharsets;

/**
 * Control codes of the charger's firmware update, a YMODEM-style transfer: the manager writes
 * them outside the request queue, and decode names each reply of the charger's boot loader.
 */
public final class ControlCodes {
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    /**
     * In YMODEM, the receiver sends 'C' to ask for CRC-16 checked blocks.
     */
    private static final byte CRC_MODE = 'C';

    private ControlCodes() {
    }

    /** Asks the charger to enter its boot loader, which then answers "C". */
    public static byte[] start() {
        return "[OTA:START]".getBytes(StandardCharsets.US_ASCII);
    }

    /** Two CAN bytes end the transfer. */
    public static byte[] abort() {
        return new byte[]{CAN, CAN};
    }

    /** Sent once every packet is acknowledged. */
    public static byte[] eot() {
        return new byte[]{EOT};
    }

    /** An empty header block: 0x01, block 0, its complement, 128 zero bytes and their CRC (0). */
    public static byte[] end() {
        // 133 bytes: the block type, the block number and its complement, 128 data bytes and a
        // two-byte CRC; every byte not set here stays 0.
        byte[] block = new byte[133];
        block[0] = 0x01;
        block[2] = (byte) 0xFF;
        return block;
    }

    /**
     * One byte is "C", "ACK" or "NAK"; text is "ERR", "USER STOP" or "[BOOT:OK]". The literals
     * are returned, so a caller may compare with ==. Anything else gives "".
     */
    public static String decode(byte[] data) {
        // Single-byte replies are the protocol codes. Any other length, including an empty array,
        // goes through the text switch, which gives "" for an empty array.
        if (data.length == 1) {
            switch (data[0]) {
                case CRC_MODE:
                    return "C";
                case ACK:
                    return "ACK";
                case NAK:
                    return "NAK";
                default:
                    return "";
            }
        }
        // Longer replies are compared as ASCII text, exactly and case-sensitively, so trailing
        // bytes such as a line end make the match fail and give "".
        switch (new String(data, StandardCharsets.US_ASCII)) {
            case "ERR":
                return "ERR";
            case "USER STOP":
                return "USER STOP";
            case "[BOOT:OK]":
                return "[BOOT:OK]";
            default:
                return "";
        }
    }
}
