/*
 * Stand-in for the LemonHello dialog library (net.lemonsoft.lemonhello), which no registry serves:
 * a small working dialog with a title, a message and a row of action buttons, each calling its
 * delegate.
 */
package net.lemonsoft.lemonhello.interfaces;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;

public interface LemonHelloActionDelegate {
    void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction);
}
