/*
 * Static byte-level helpers with no shared state: unsigned and endian conversions, hex text in
 * both directions, bit unpacking, fixed-size splitting of firmware images, whole-file reading, and
 * a CRC-16. crc16 drives crc16Update one byte at a time over a frame body, which is how
 * XmodemFrames checksums its frames. splitIntoChunks240 slices through copyBytes.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataUtils
{
    /**
     * Array 字节数组的前 4 个字节按小端序转换成整数
     * @param array at least 4 bytes, little-endian
     */
    public static int readInt32LE(byte[] array)
    {
        // Masking each byte with 0xFF stops sign extension. For example, {0x78,0x56,0x34,0x12}
        // gives 0x12345678. Only the first four bytes are read, and a shorter array throws.
        return (array[0] & 0xFF) | ((array[1] & 0xFF) << 8) | ((array[2] & 0xFF) << 16) | ((array[3] & 0xFF) << 24);
    }

    /**
     * 实现了从有符号(signed)的字节(byte)到整数(int)的无符号(unsigned)的转换过程
     * Java里的byte类型是有符号类型，按位表示时，最高位是符号位，0是正数，1是负数。
     * 正数的正负号部分是0，不会影响数值大小，但负数正负号部分是1，会影响数值大小，所以需要把byte类型的最高位去掉，转换成int类型后才是对应的无符号值。
     */
    public static int toUnsigned(byte ss)
    {
        return ss & 0x000000FF;
    }

    public static String toHexString(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder();
        String s;
        int val;
        for (byte b : buffer)
        {
            val = b & 0xff;
            s = Integer.toHexString(val);
            if (s.length() == 1)
                s = "0" + s;
            // Every byte is followed by a space, the last one included, so {0x0A,0xFF} gives "0A
            // FF ".
            sb.append(s + " ");
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] zeroBits()
    {
        byte[] bits = new byte[8];
        for (int i = 7; i >= 0; i--)
        {
            bits[i] = 0;
        }
        return bits;
    }


    // crc16支持数组传递
    public static long crc16(byte[] data, int N)
    {
        long wCRCin = 0x00000000;

        // The hash covers data[3] through data[N+2] and skips a three-byte frame header, so the
        // array needs at least N+3 bytes. It uses polynomial 0x1021 with a starting value of 0.
        for (int i = 3; i < N + 3; i++)
        {
            wCRCin = crc16Update(wCRCin, data[i]);
        }
        // The two zero bytes push the last sixteen message bits through the register. This
        // shift-in form of the algorithm needs that step before the value is the finished
        // checksum.
        wCRCin = crc16Update(wCRCin, DataUtils.toByte(0x00));
        wCRCin = crc16Update(wCRCin, DataUtils.toByte(0x00));

        return wCRCin & 0xffff;
    }

    // crc16检验位计算过程
    public static long crc16Update(long crc, byte value)
    {
        long wCPoly = 0x1021;
        // Bit 8 is set as a marker, which makes the loop run exactly eight times: after eight left
        // shifts the marker reaches bit 16 and stops the loop. Each pass moves the next message
        // bit, most significant first, into the low end of crc.
        long bits = toUnsigned(value) | 0x100;
        do
        {
            crc <<= 1;
            bits <<= 1;
            if ((bits & 0x100L) == 0x100)
            {
                crc++;
            }
            // When a bit leaves the 16-bit register, the polynomial is XORed in. Bits above 15 are
            // left to build up and are dropped by the mask at the end of each call.
            if ((crc & 0x10000L) == 0x10000)
            {
                crc = (crc ^ wCPoly);
            }
        } while ((bits & 0x10000L) == 0);
        return crc & 0xffff;
    }


    /**
     * 字节数组转字符串
     */
    public static String bytesToString(byte[] bytes)
    {
        String name = "";
        try
        {
            for (int i = 0; i < bytes.length; i++)
            {
                // Each byte becomes one char with no charset decoding, so only values 0 to 127 map
                // to matching ASCII text. A null array ends in the catch and gives an empty
                // string.
                int c = bytes[i];
                name += (char) c;
            }
        } catch (Exception e)
        {
            return "";
        }


        return name;
    }

    /**
     * 四舍五入取整
     */
    public static int roundFloat(float d)
    {
        return Math.round(d);
    }

    /**
     * 拆分固件
     */
    public static ArrayList<byte[]> splitIntoChunks240(byte[] firmwareData)
    {
        ArrayList<byte[]> chunks = new ArrayList<>();

        // For example, 500 bytes give three chunks of 240, 240 and 20. An empty array gives an
        // empty list, and an exact multiple of 240 ends with a full 240-byte chunk.
        int fullChunks = (int) Math.ceil(firmwareData.length / 240.0);

        for (int i = 0; i < fullChunks; i++)
        {
            if (i != (fullChunks - 1))
            {
                chunks.add(copyBytes(firmwareData, i * 240, 240));
            } else
            {
                chunks.add(copyBytes(firmwareData, i * 240, firmwareData.length - i * 240));
            }
        }

        return chunks;
    }

    /**
     * 把字节转成8个二进制
     */
    public static byte[] byteToBits(byte b)
    {

        byte[] bits = new byte[8];
        // Bits come out lowest first, so 0x05 gives {1,0,1,0,0,0,0,0}, the order
        // BitPacker.packBits reads back.
        for (int i = 0; i < 8; i++)
        {
            bits[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }

        return bits;
    }


    public static byte toByte(int data)
    {
        return (byte) (data & 0xff);
    }

    /**
     * 转字节数组（大端序）
     */
    public static byte[] intToBytes(int value)
    {
        return new byte[]{(byte) ((value >> 24) & 0xff), (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
    }

    public static byte[] longToBytes(long x)
    {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes)
    {
        // Reads little-endian, with bytes[0] as the lowest byte. Each mask removes the sign
        // extension that the cast to long adds.
        return (0xffL & (long) bytes[0])
                | (0xff00L & (((long) bytes[1]) << 8))
                | (0xff0000L & (((long) bytes[2]) << 16))
                | (0xff000000L & (((long) bytes[3]) << 24))
                | (0xff00000000L & (((long) bytes[4]) << 32))
                | (0xff0000000000L & (((long) bytes[5]) << 40))
                | (0xff000000000000L & (((long) bytes[6]) << 48))
                | (0xff00000000000000L & (((long) bytes[7]) << 56));
    }

    /**
     * copy 原数组 intervalLength 长度的数组
     */
    public static byte[] copyRange(byte[] sourceArray, int offset, int intervalLength)
    {
        byte[] tempArray = new byte[intervalLength];
        System.arraycopy(sourceArray, offset, tempArray, 0, intervalLength);
        return tempArray;
    }

    public static byte[] copyBytes(byte[] sourceArray, int offset, int intervalLength)
    {
        byte[] tempArray = new byte[intervalLength];
        System.arraycopy(sourceArray, offset, tempArray, 0, intervalLength);
        return tempArray;
    }


    // Reads the whole file into memory; returns null on failure
    public static byte[] readFile(File firmwaredata)
    {
        // The array sized from the file length is replaced by the streamed bytes on success. Any
        // failure, such as FileInputStream throwing for a missing file, returns null.
        byte[] end_data = new byte[(int) firmwaredata.length()];//创建合适文件大小的数组
        try
        {
            // Existence is only logged, at error level, in both cases, and reading goes ahead
            // either way.
            if (firmwaredata.exists())
            {
                Logger.error("utils", "文件存在");
            } else
            {
                Logger.error("utils", "文件不存在");
            }
            InputStream in = new FileInputStream(firmwaredata);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            try
            {
                while ((n = in.read(b)) != -1)
                {
                    bos.write(b, 0, n);
                }
            } finally
            {
                in.close();
            }
            bos.close();
            end_data = bos.toByteArray();
        } catch (Exception e1)
        {
            e1.printStackTrace();
            return null;
        }
        return end_data;
    }

    /**
     * Arrays 通过位运算（&）和右移操作（>>）获取高四位
     *
     * @param b byte
     */
    public static int highNibble(byte b)
    {
        return ((b & 0xF0) >> 4);
    }

    /**
     * Arrays 通过位运算（&）获取低四位
     *
     * @param b byte
     */
    public static int lowNibble(byte b)
    {
        return (b & 0x0F);
    }

    public static final byte[] hexToBytes(String hex) throws IllegalArgumentException
    {

        // An odd-length string gets a leading zero, so "ABC" becomes {0x0A, 0xBC}. A non-hex
        // character makes Integer.parseInt throw NumberFormatException, which is a kind of
        // IllegalArgumentException.
        if (hex.length() % 2 != 0)
        {
            hex = "0" + hex;
        }
        char[] arr = hex.toCharArray();
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0, j = 0, l = hex.length(); i < l; i++, j++)
        {
            // i advances twice per pass, once here and once in the loop header, while j advances
            // once.
            String swap = "" + arr[i++] + arr[i];
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = (byte) byteint;
        }
        return b;
    }

}
