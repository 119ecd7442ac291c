/*
 * Serializable line of an order that copies the goods name, image and chosen format name next to
 * their ids, with quantity, price, lunch box count and lunch box price.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class OrderGoods implements Serializable {
    public int BuyCount;
    public double Price;
    public String AttrName;
    public String GoodsFormatName;
    public int OrderId;
    public int GoodsFormatId;
    public int LunchBoxCount;
    public double LunchBoxPrice;
    public String GoodsName;
    public String MainImage;
    public int OrderGoodsId;
    public int GoodsId;
}
