/*
 * Static logging front end over android.util.Log. Each call formats the message with its
 * arguments, splits the result into pieces and writes each piece at its level. Output is gated by
 * the shared enabled switch and the logLevel threshold.
 */
package app.util;

import android.util.Log;

public class Logger
{
    public static boolean enabled = true;

    /**
     * With the threshold at DEBUG, debug and error calls are written and verbose calls are
     * dropped, because Log.VERBOSE is below Log.DEBUG.
     */
    static int logLevel = Log.DEBUG;

    public static void debug(String tag, String message, Object... args)
    {
        if (enabled && Log.DEBUG >= logLevel)
        {
            // The message always goes through String.format, so a literal percent sign must be
            // written as %%.
            message = String.format(message, args);

            String[] msgs = splitMessage(message);
            for (String str : msgs)
            {
                Log.d(tag, str);
            }
        }
    }

    public static void error(String tag, String message, Object... args) {
        if (enabled && Log.ERROR >= logLevel)
        {
            message = String.format(message, args);

            String[] msgs = splitMessage(message);
            for (String str : msgs)
            {
                Log.e(tag, str);
            }
        }
    }


    protected static String[] splitMessage(String message)
    {
        int length = message.length();

        int chunkSize = 4056;

        // This is ceiling division. A 9000-character message gives two full 4056-character pieces
        // plus one of 888. An empty message gives no pieces, so nothing is logged.
        int splitLength = length / chunkSize;
        if (length % chunkSize != 0) {
            splitLength += 1;
        }

        String[] msgArray = new String[splitLength];

        for (int i = 0; i < splitLength; i++) {
            int startIndex = i * chunkSize;
            int endIndex = (i + 1) * chunkSize;
            if (endIndex > length) {
                endIndex = startIndex + length - startIndex;
            }

            msgArray[i] = message.substring(startIndex, endIndex);
        }

        return msgArray;
    }


    public static void verbose(String tag, String message, Object... args)
    {
        if (enabled && Log.VERBOSE >= logLevel)
        {
            message = String.format(message, args);

            String[] msgs = splitMessage(message);
            for (String str : msgs)
            {
                Log.v(tag, str);
            }
        }
    }

}
