/*
 * Serializable help entry that carries its category's name next to HelpCategoryId.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Help implements Serializable {
    public int HelpId;
    public int HelpCategoryId;
    public String CategoryName;
    public String HelpTitle;
    public String HelpContent;
    public String AddTime;
}
