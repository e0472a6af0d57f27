/*
 * Turns a file into XMODEM-1K style frames. readPackets reads the file, splitIntoBlocks cuts it
 * into 1024-byte blocks, and buildPackets wraps each block with a header and a CRC-16 from
 * DataUtils. buildStartPacket separately builds a 133-byte block-0 frame that carries the file
 * name and the decimal file size.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XmodemFrames
{
    public static List<byte[]> buildPackets(List<byte[]> packetsBlocks)
    {
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < packetsBlocks.size(); i++)
        {
            // Frame layout: STX 0x02, the block number, its complement, 1024 data bytes
            // zero-padded, then the CRC high and low bytes at 1027 and 1028.
            byte[] frameBuf = new byte[1029];

            frameBuf[0] = DataUtils.toByte(0x02);
            // Numbers start at 1 and wrap through toByte, so the 256th block is numbered 0x00.
            // Each block must hold at most 1024 bytes, or the copy runs past the data field.
            frameBuf[1] = DataUtils.toByte(i + 1);
            frameBuf[2] = (byte) ~DataUtils.toByte(i + 1);
            for (int j = 0; j < packetsBlocks.get(i).length; j++)
            {
                frameBuf[j + 3] = packetsBlocks.get(i)[j];
            }

            if (packetsBlocks.get(i).length != 1024)
            {
                int len = packetsBlocks.get(i).length;
                for (int j = 0; j < 1029 - len - 3; j++)
                {
                    frameBuf[j + 3 + len] = DataUtils.toByte(0);
                }
            }
            // crc16 starts reading at index 3, so the checksum covers only the 1024 data bytes.
            long crc16 = DataUtils.crc16(frameBuf, 1024);

            frameBuf[1027] = DataUtils.toByte((int) (crc16 >> 8));
            frameBuf[1028] = DataUtils.toByte((int) (crc16 & 0xFF));
            packets.add(frameBuf);
        }
        return packets;
    }

    public static byte[] buildStartPacket(String filename, String path)
    {
        byte[] name = filename.getBytes();
        File file = new File(path);
        byte[] length = null;
        // A missing file leaves length null, so only the name and its terminator are written. A
        // file that exists but cannot be read makes the method return null.
        if (file.exists()) {
            if (DataUtils.readFile(file) == null)
            {
                return null;
            } else
            {
                length =  String.valueOf(DataUtils.readFile(file).length).getBytes();
            }
        }
        // For example, the name "fw.bin" and a 3000-byte file put the name at bytes 3 to 8, a zero
        // at byte 9 and "3000" at bytes 10 to 13, with zeros up to byte 130.
        byte[] frameBuf = new byte[133];
        int index = 0;
        frameBuf[index++] = DataUtils.toByte(0x01);
        frameBuf[index++] = DataUtils.toByte(0x00);
        frameBuf[index++] = (byte) ~frameBuf[1];

        if ((name != null) && (name.length != 0))
        {
            for (int i = 0; i < name.length; i++)
            {
                frameBuf[index + i] = name[i];
            }
            index += name.length;
        }
        frameBuf[(index++)] = DataUtils.toByte(0x00);
        if ((length != null) && (length.length != 0))
        {
            for (int i = 0; i < length.length; i++)
            {
                frameBuf[index + i] = length[i];
            }
            index += length.length;
        }
        long crc = DataUtils.crc16(frameBuf, 128);

        // crc is at most 0xFFFF, so dividing by 256 gives its high byte and the remainder gives
        // its low byte.
        frameBuf[131] = DataUtils.toByte((int) (crc / 256));
        frameBuf[132] = DataUtils.toByte((int) (crc % 256));
        return frameBuf;
    }

    public static ArrayList<byte[]> splitIntoBlocks(byte[] firmwareData)
    {
        ArrayList<byte[]> blocks = new ArrayList<>();
        int fullBlocks = (int) Math.ceil(firmwareData.length / 1024.0);
        for (int i = 0; i < fullBlocks; i++)
        {
            if (i != (fullBlocks - 1))
            {
                // Every block holds 1024 bytes except the last, which holds the remainder
                blocks.add(DataUtils.copyBytes(firmwareData, i * 1024, 1024));
            } else
            {
                blocks.add(DataUtils.copyBytes(firmwareData, i * 1024, firmwareData.length - i * 1024));
            }
        }
        return blocks;
    }

    public static List<byte[]> readPackets(String filePath){
        List<byte[]> listByteArray = new ArrayList<>();
        File file = new File(filePath);
        // A missing or unreadable file yields an empty list rather than null.
        if (!file.exists()) return listByteArray;

        if(DataUtils.readFile(file) == null)
        {
            return listByteArray;
        }else {
            ArrayList<byte[]> blocks =  splitIntoBlocks(DataUtils.readFile(file));
           List<byte[]> packets =  buildPackets(blocks);
           return packets;
        }
    }
}
