/*
 * Writes and reads single typed values in a private SharedPreferences file named by prefsName.
 * putPreference picks the editor's typed setter from the value's runtime class and hands the
 * editor to EditorCompat.invokeOrCommit. That call runs a method looked up by reflection when it
 * exists and falls back to commit(). getPreference mirrors SpReader, choosing the getter from the
 * default's type.
 */
package cn.jpush.sms.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpWriter {
    private static final String prefsName;

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // Nothing is persisted until this call, which saves this single-key edit.
        EditorCompat.invokeOrCommit(editor);
    }

    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A null or unsupported default returns null; the default's type must match the stored one
        // or SharedPreferences throws ClassCastException.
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
        prefsName=decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same scheme as the other classes, but with this class's own five keys.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
