package cn.jpush.sms.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class EditorCompat {
    private static final String methodName;
    /**
     * May be null
     */
    private static final Method editorMethod;

    private static Method findEditorMethod() {
        try {
            Method method = SharedPreferences.Editor.class.getMethod(methodName);
            if (method != null) {
                return method;
            }
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    public static void invokeOrCommit(final SharedPreferences.Editor editor) {
        try {
            // Invoke the method looked up by reflection when it exists
            if (editorMethod != null) {
                editorMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException unused) {
            // fall through if above failed
        } catch (IllegalAccessException unused) {
            // fall through if above failed
        } catch (InvocationTargetException unused) {
            // fall through if above failed
        }
        // Fall back to commit() if above failed
        editor.commit();
    }
    static
    {
        methodName=decode("");
        editorMethod=findEditorMethod();
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
