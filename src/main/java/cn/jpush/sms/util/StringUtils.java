/*
 * True when the text is null or has no characters; both count as empty.
 */
package cn.jpush.sms.util;

public final class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
