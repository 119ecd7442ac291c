/*
 * Reads one value from a private SharedPreferences file named by prefsName, choosing the typed
 * getter from the runtime class of the default. The default is returned when the key is absent. A
 * null default or any other type returns null without reading.
 */
package cn.jpush.sms.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpReader {
    private static final String prefsName;

    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // The default's type must match the stored type: passing Integer 0 for a key saved as a
        // Long makes SharedPreferences throw ClassCastException.
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return null;
    }
    static
    {
        // Decoded once at class load, so every call uses the same file name.
        prefsName=decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
