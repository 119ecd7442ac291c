/*
 * Serializable shop category that links to a parent by ParentId, with a Level.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class ShopCategory implements Serializable{
    public int ShopCategoryId;
    public String Name;
    public int Level;
    public int ParentId;
}
