/*
 * Serializable goods category of one shop, with a goods count and an int AddTime.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class GoodsCategory implements Serializable{
    public int GoodsCategoryId;
    public int ShopId;
    public String Name;
    public String Describe;
    public int GoodsCount;//商品数量
    public int AddTime;
}
