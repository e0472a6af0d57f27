/*
 * Frame helpers: a compact uppercase hex dump with no separators, and a one-byte complemented sum
 * over a frame whose third byte gives its payload length.
 */
package app.util;

public class ByteUtil
{
    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        String s;
        int val;
        for (byte b : buffer) {
            val = b & 0xff;
            s = Integer.toHexString(val);
            if (s.length() == 1)
                s = "0" + s;
            sb.append(s + "");
        }
        return sb.toString().toUpperCase();
    }


    public static byte checksum(byte[] data)
    {
        int checksum = 0;
        try
        {
            // The sum covers the three header bytes plus data[2] payload bytes. For example,
            // {0x01,0x02,0x02,0x10,0x20} sums five bytes to 0x35 and returns ~0x35, which is 0xCA.
            int n = data[2] + 2 + 1;
            if (n > data.length)
            {
                return 0x00;
            }
            for (int i = 0; i < n; i++)
            {
                checksum += data[i];
            }
            checksum = checksum & 0xff;
        } catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return (byte) ~checksum;
    }

}
