/*
 * Packs eight per-switch flags into one byte, taking bit i from element i, which is the same
 * lowest-bit-first order that DataUtils.byteToBits produces when it unpacks a byte.
 */
package app.util;

public class BitPacker
{

    /**
     * 8开关包
     */
    public static byte packBits(byte[] switchState)
    {
        byte result = 0;

        // The input needs at least eight elements. Only an element equal to exactly 1 sets its
        // bit; any other value leaves the bit clear. Example: {1,0,1,0,0,0,0,0} sets bits 0 and 2
        // and returns 0x05.
        if (DataUtils.toUnsigned(switchState[0]) == 0x1)
        {
        result |= 1 ;
        } else
        {
        result &= ~(1);
        }

        if (DataUtils.toUnsigned(switchState[1]) == 0x1)
        {
        result |= 1 << 1;
        } else
        {
        result &= ~(1 << 1);
        }

        if (DataUtils.toUnsigned(switchState[2]) == 0x1)
        {
        result |= 1 << 2;
        } else
        {
        result &= ~(1 << 2);
        }

        if (DataUtils.toUnsigned(switchState[3]) == 0x1)
        {
        result |= 1 << 3;
        } else
        {
        result &= ~(1 << 3);
        }

        if (DataUtils.toUnsigned(switchState[4]) == 0x1)
        {
        result |= 1 << 4;
        } else
        {
        result &= ~(1 << 4);
        }

        if (DataUtils.toUnsigned(switchState[5]) == 0x1)
        {
        result |= 1 << 5;
        } else
        {
        result &= ~(1 << 5);
        }

        if (DataUtils.toUnsigned(switchState[6]) == 0x1)
        {
        result |= 1 << 6;
        } else
        {
        result &= ~(1 << 6);
        }

        if (DataUtils.toUnsigned(switchState[7]) == 0x1)
        {
        result |= 1 << 7;
        } else
        {
        result &= ~(1 << 7);
        }
        return result;
    }
}
