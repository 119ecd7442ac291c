/*
 * Serializable shortcut entry with a name, image and link, plus a string add time.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Shortcut implements Serializable{
    public int ShortcutId;
    public String ShortcutName;
    public String ShortcutImage;
    public String ShortcutLink;
    public String AddTime;
}
