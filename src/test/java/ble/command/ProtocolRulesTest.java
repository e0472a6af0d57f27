/*
 * Unit tests of the byte-level protocol: frames built by BleCommandBuilder, the CRC and block
 * padding from DataUtils and XmodemFrames, and PacketParser's reading of a state report. They run
 * under Robolectric but need no plugin or charger.
 */
package ble.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util.DataUtils;
import app.util.XmodemFrames;

import com.ixreno.common.sdk.equipment.EquipmentState;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames the builder writes, replies the parser reads, and the checks both rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void framesCarryHeaderCommandLengthChecksumAndTail() {
        // Worked sum: 0xA0 + 14 + 3 + 1 + 'a' + 'b' = 373 = 0x175. The length 3 counts the byte 1
        // and the two characters.
        byte[] frame = BleCommandBuilder.buildServerPacket("ab");
        // The checksum: ~0x75, the low byte of the first six bytes' sum.
        assertArrayEquals(new byte[]{(byte) 0xA0, 14, 3, 1, 'a', 'b', (byte) 0x8A, (byte) 0xB0}, frame);
        // Two list items stay zero; the checksum (~0xBC) and tail follow them.
        assertArrayEquals(new byte[]{(byte) 0xA0, 23, 3, 2, 0, 0, 0x43, (byte) 0xB0}, BleCommandBuilder.buildMaxCurrentPacket(2, 0));
    }

    @Test
    public void crcIsXmodemAndBlocksArePadded() {
        byte[] data = new byte[3 + 9];
        System.arraycopy("123456789".getBytes(), 0, data, 3, 9);
        // The nine bytes are read from offset 3; 0x31C3 is the standard CRC-16/XMODEM check value
        // for "123456789".
        assertEquals(0x31C3, DataUtils.crc16(data, 9));
        byte[] block = XmodemFrames.buildPackets(Collections.singletonList(new byte[]{7})).get(0);
        // 1029 bytes are 3 header bytes, a 1024-byte payload padded with zeros and 2 CRC bytes.
        // Index 2 holds 0xFE, the one's complement of block number 1.
        assertEquals(1029, block.length);
        assertEquals((byte) 0xFE, block[2]);
        // The CRC of the payload alone, 7 and 1023 zeros: 0x2780.
        assertEquals(0x27, block[1027]);
        assertEquals((byte) 0x80, block[1028]);
    }

    @Test
    public void stateReportReadsLittleEndianTenthsAndErrorLists() {
        byte[] state = new byte[23];
        state[0] = 2;
        state[1] = 0x05;
        // Bytes 2 and 3 are read little-endian as 0x08E6 = 2278 tenths, which is 227.8 V.
        state[2] = (byte) 0xE6;
        state[3] = 0x08;
        // With byte 20 at 1 and byte 21 at 7, the error list read is [7].
        state[20] = 1;
        state[21] = 7;
        EquipmentState parsed = PacketParser.parseState(state);
        assertEquals(227.8f, parsed.getVoltage(), 0.01f);
        assertArrayEquals(new int[]{7}, parsed.getErrorCode());
    }
}
