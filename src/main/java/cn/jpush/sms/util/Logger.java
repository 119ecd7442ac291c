/*
 * Writes SDK messages to the Android log under the single tag strings[0], and only while
 * SMSSDK.DEBUG_MODE is true, so with it off every method does nothing.
 */
package cn.jpush.sms.util;

import android.util.Log;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.model.ErrorInfo;

public final class Logger {
    private static final String[] strings=
        {decode(""),decode(""),decode("")};

    public static void logResult(ErrorInfo result) {
        // A null result is ignored; otherwise the line joins strings[1], the code, strings[2] and
        // the message in that order.
        if (result != null) {
            int code = result.getCode();
            String msg = result.getMessage();
            if (SMSSDK.DEBUG_MODE) {
                Log.i(strings[0], new StringBuilder(strings[1]).append(code).append(strings[2])
                        .append(msg).toString());
            }
        }
    }

    public static void logWarn(String msg) {
        if (SMSSDK.DEBUG_MODE) {
            Log.w(strings[0], msg);
        }
    }

    public static void logDebug(String msg) {
        if (SMSSDK.DEBUG_MODE) {
            Log.d(strings[0], msg);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with one of five keys chosen by its index mod 5.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
