/*
 * Stand-in for the LemonHello dialog library (net.lemonsoft.lemonhello), which no registry serves:
 * a small working dialog with a title, a message and a row of action buttons, each calling its
 * delegate.
 */
package net.lemonsoft.lemonhello;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LemonHelloInfo {
    final String title;
    final String content;
    final int titleColor;
    final List<LemonHelloAction> actions = new ArrayList<>();

    LemonHelloInfo(String title, String content, int titleColor) {
        this.title = title;
        this.content = content;
        this.titleColor = titleColor;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public void show(Context context) {
        new LemonHelloView(context, this).show();
    }
}
