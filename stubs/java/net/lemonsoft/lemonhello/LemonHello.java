/*
 * Stand-in for the LemonHello dialog library (net.lemonsoft.lemonhello), which no registry serves:
 * a small working dialog with a title, a message and a row of action buttons, each calling its
 * delegate.
 */
package net.lemonsoft.lemonhello;

import android.graphics.Color;

public class LemonHello {
    public static LemonHelloInfo getWarningHello(String title, String content) {
        return new LemonHelloInfo(title, content, Color.rgb(0xFF, 0x98, 0x00));
    }

    public static LemonHelloInfo getSuccessHello(String title, String content) {
        return new LemonHelloInfo(title, content, Color.rgb(0x4C, 0xAF, 0x50));
    }
}
