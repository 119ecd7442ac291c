package com.zendatra.shop.entity;

import java.io.Serializable;

public class Device implements Serializable{
    public int DeviceId;//打印机id
    public String UUID;//设备号(独一无二)
    public String AppKey;
    public String AppSecret;
    public String Name;//设备名称
    public String AddTime;//添加时间
    /**
     * Held as a String here, unlike the int ShopId in other entities.
     */
    public String ShopId;//所属商家
    public String  Pm_Use;//是否使用
    public String BindTime;//绑定时间
    public String ShopName;//绑定商家
    public String Photo;//设备图标

}
