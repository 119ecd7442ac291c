/*
 * Serializable coupon definition; every String field starts as an empty string rather than null,
 * and the counts start at zero.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Coupon implements Serializable {
    public int CouponId;
    public String Name="";
    public int ShopId=0;
    public double Price=0;//优惠券面值
    public double MinPrice=0;//消费金额
    public int Pm_Limit=1;//是否限量
    public int PublishCount=0;//发行数量(Pm_Limit=1时有效)
    public int ReceiverCount=0;//已领数量
    public int UseCount=0;//已使用量
    public String Describe="";
    public String StartTime="";
    public String EndTime="";
    /**
     * With the default of 1, the StartTime/EndTime window applies, and UseDay's 30 stays unused
     * until this field is set to 2.
     */
    public int Pm_UseTime=1;//有效时长类型(1固定时间段，2领取后生效X天内有效)
    public int UseDay=30;//领取后天数(Pm_UseTime=2时有效)
}
