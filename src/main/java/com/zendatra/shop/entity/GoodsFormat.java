package com.zendatra.shop.entity;

import java.io.Serializable;

public class GoodsFormat implements Serializable
{
    public int GoodsFormatId=0;//商品规格ID
    public int GoodsId=0;//商品ID
    public String Name="";//规格名称
    public double Price=0;//规格价格
    /**
     * Defaults 1 and 0 make a new format limited with zero stock.
     */
    public int Pm_Stock=1;//是否有限库存
    public int StockCount=0;//库存量
    public int LunchBoxCount=1;//餐盒量
    public double LunchBoxPrice=0;//餐盒价格
    public String AddTime="";
}
