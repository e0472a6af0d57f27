package ble.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util.ByteUtil;
import app.util.DataUtils;
import app.util.XmodemFrames;

import com.ixreno.common.sdk.equipment.EquipmentState;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames the builder writes, replies the parser reads, and the checks both rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void framesCarryHeaderCommandLengthChecksumAndTail() {
        byte[] frame = BleCommandBuilder.buildTextPacket("ab");
        assertArrayEquals(new byte[]{(byte) 0xA0, 14, 3, 1, 'a', 'b', frame[6], (byte) 0xB0}, frame);
        assertEquals(ByteUtil.checksum(Arrays.copyOf(frame, 6)), frame[6]);
        assertEquals((byte) ~(0xA0 + 0x17 + 2 + 1 + 3), BleCommandBuilder.buildListPacket(1, 3)[5]);
        assertArrayEquals(new byte[]{(byte) 0xA0, 5, 3, 1, (byte) 0xEA, 0}, Arrays.copyOf(BleCommandBuilder.buildFloatPacket(23.4f), 6));
    }

    @Test
    public void errorSwitchesRoundTripThroughTheirBits() {
        byte[] frame = BleCommandBuilder.buildValueMapPacket(Map.of(1, 1, 9, 1, 30, 1));
        assertArrayEquals(new byte[]{1, 1, 0, 0x20}, Arrays.copyOfRange(frame, 4, 8));
        Map<Integer, Integer> read = PacketParser.parseBitFlags(Arrays.copyOfRange(frame, 3, 8));
        assertEquals(Integer.valueOf(1), read.get(30));
        assertEquals(Integer.valueOf(0), read.get(2));
        assertEquals(32, read.size());
    }

    @Test
    public void crcIsXmodemAndBlocksArePadded() {
        byte[] data = new byte[3 + 9];
        System.arraycopy("123456789".getBytes(), 0, data, 3, 9);
        assertEquals(0x31C3, DataUtils.crc16(data, 9));
        byte[] block = XmodemFrames.buildPackets(Collections.singletonList(new byte[]{7})).get(0);
        assertEquals(1029, block.length);
        assertEquals((byte) 0xFE, block[2]);
        assertEquals(0, block[1028 - 2]);
    }

    @Test
    public void stateReportReadsLittleEndianTenthsAndErrorLists() {
        byte[] state = new byte[23];
        state[0] = 2;
        state[1] = 0x05;
        state[2] = (byte) 0xE6;
        state[3] = 0x08;
        state[20] = 1;
        state[21] = 7;
        EquipmentState parsed = PacketParser.parseState(state);
        assertEquals(227.8f, parsed.getVoltage(), 0.01f);
        assertArrayEquals(new int[]{7}, parsed.getErrorCode());
    }
}
