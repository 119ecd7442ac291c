/*
 * Serializable goods record that carries its category, attribute list and format list with it, so
 * one object holds what is needed to show or edit a product along with its sale, promotion and
 * set-meal settings.
 */
package com.zendatra.shop.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods implements Serializable {
    public int GoodsId = 0;
    public int ShopId = 0;
    public String Name = "";
    public int GoodsCategoryId = 0;
    /**
     * Starts as an empty GoodsCategory, not null; nothing here keeps its id in step with
     * GoodsCategoryId.
     */
    public GoodsCategory GoodsCategoryObj = new GoodsCategory();//商品分类
    public String MainImage = "";//商品首图
    public Bitmap MainImageData = null;//商品首图
    public String Images = "";//轮播图,逗号分割
    public String Describe = "";//描述
    public double Price = 0;
    public String Unit = "份";
    public int MinBuyCount = 1;//最少购买量
    public int Pm_SellTime = 0;//全天销售
    public String SellWeekStr = "";//销售星期
    public String SellTimeStr = "";//使用时间段,JSON格式（[{BeginTime:"",EndTime:""}...]）
    public int St_SellCount=0;//销售量
    public int Pm_XiaJia = 0;//是否下架(0否,1是)
    public int Pm_ZhaoPai = 0;//招牌菜
    public int Pm_TaoCan = 0;//是否是套餐
    public int TcUserCount=1;//套餐可用次数
    public int Pm_Sale=0;//是否促销
    public double Discount=0;//折扣[0-100]
    /**
     * Both lists start empty, so callers can add to them without a null check unless they are
     * reassigned.
     */
    public List<GoodsAttr> GoodsAttrList =new ArrayList<GoodsAttr>();
    public List<GoodsFormat> GoodsFormatList =new ArrayList<GoodsFormat>();
    public boolean Pm_OperateChecked = false;//是否主动选中（用于多选编辑）
}
