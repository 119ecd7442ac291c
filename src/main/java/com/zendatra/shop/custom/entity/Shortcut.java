/*
 * Serializable record of one shortcut tile; the home screen fills in its id, full image address
 * and name.
 */
package com.zendatra.shop.custom.entity;

import java.io.Serializable;

public class Shortcut implements Serializable{

    public int ShortcutId;
    public String ShortcutImage;
    public String ShortcutLink;
    public String AddTime;
    public String ShortcutName;
}
