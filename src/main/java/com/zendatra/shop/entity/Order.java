/*
 * Serializable order record that embeds full User, Shop, Rider, Coupon and address objects plus
 * its goods lines, so one object carries the order together with its parties. None of its fields
 * have initializers: object references and GoodsList start null, and numbers start at zero.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    public double QiSongPrice;
    public String CityCode;
    public int Index;
    public String DoorNumber;
    public double ShouPrice;
    public int PeiSongType;
    public String YuPeiSongTime;
    public double PeiSongPrice;
    public double ManJianPrice;
    public String ManJianTip;
    public String ShopPeiSongTime;
    public double UserLat;
    public String AddressStr;
    public int ShopBuyCount;
    public int Distance;
    public UserAddress UserAddressObj;
    public int OrderType;
    public int OrderId;
    /**
     * Null until set; each element is an OrderGoods line that holds its own price and lunch box
     * figures.
     */
    public List<OrderGoods> GoodsList;
    public String AddTime;
    public double LunchPrice;
    public double RiderPeiSongPrice;
    public String OrderNo;
    public double ChouPrice;
    public int UserId;
    public String PeiSongTime;
    public double ShopPeiSongPrice;
    public double UserLng;
    public int Pm_Tui;
    public String OrderTuiReason;
    /**
     * PayTime is an int, unlike most time fields here, which are strings; PayTimeTip holds text
     * beside it.
     */
    public int PayTime;
    public String BeiZhu;
    public double ShopLng;
    public double OPrice;
    public String PayTimeTip;
    public String RiderShopTime;
    public double ShopPrice;
    public String RiderReceiveTime;
    public String Name;
    public Rider RiderObj;
    public String UserName;
    public int Pm_Cui;
    public int Pm_New;
    public Shop ShopObj;
    public String CouponTip;
    public String ShopDealTime;
    public String OrderFinishTime;
    public double ShopLat;
    public String Phone;
    public String RiderGoodsTime;
    public int Status;
    public int BeiCanTime;
    public double FianlPrice;
    public Coupon CouponObj;
    public User UserObj;
    public int ShopId;
    public double Price;
    public double CouponPrice;
    public String ManJianStr;
    public int Pm_BeiCan;
    public int UserCouponId;
}
