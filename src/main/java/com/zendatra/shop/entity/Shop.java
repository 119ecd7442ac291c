/*
 * Serializable shop record holding registration, banking, selling-hours, location and fee settings
 * in one flat object. Fields with initializers start at zero or an empty string; the rest, such as
 * Name, AddressStr and the photo fields, start null, so callers must check them separately.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Shop implements Serializable {
    public int ShopId=0;//店铺ID
    public String AddressStr;
    public int SellerId;
    public int Pm_YinYe;
    public String PermitPhoto;
    public int ShopCategoryId;
    public String AddressDetailStr;
    public int PeiSongType=0;
    public String Name;
    public String ShopFacePhoto="";
    public String ShopInPhoto;
    public int UserType=0;//用户类型(1个人，2企业)
    public String BusinessPhoto;
    public String UserName="";
    public String IDCardNo="";
    public int BankId=0;
    public String BankName="";
    public String BankNo="";
    public String BankPhone="";
    public String IDCardPhoto;
    public String IDCardBackPhoto;
    /**
     * These four flags default to 0, so a new Shop has no step marked finished.
     */
    public int Pm_FinishStep1=0;//是否完成第一步
    public int Pm_FinishStep2=0;//是否完成第二步
    public int Pm_FinishStep3=0;//是否完成第三步
    public int Pm_FinishStep4=0;//是否完成第四步(特殊)
    public int Pm_SellStatus=0;//销售状态(0营业，1餐毕，2停业)
    public String SellTimeStr="";//销售时段(JSON格式[{BeginTime:"",EndTime:""},{BeginTime:"",EndTime:""}])
    public String SellWeekStr="";//营业日
    public String Linkman;
    public String PeiSongPriceStr="";//自配送价格
    public String Photo;
    public String PhoneStr="";//手机号
    public String ManJian="";//满减
    public double QiSongPrice=0;//起送价格
    public double PeiSongPrice=0;//配送费
    public double NewUserPrice=0;//新用户红包
    public String AddTime;
    public String Announce;
    public String LastEditTime;
    public int Pm_PeiSongPrice=0;//配送费类型(0平台配送，1自行配送，2同城配送，3蜂鸟配送)
    public double MianPeiSongPrice=0;//免配送费价格
    public int PeiSongTime=0;//配送时间
    public String ShopCategoryStr="";
    public int Status=0;//审核状态
    /**
     * Lng and Lat are primitive doubles defaulting to 0, unlike UserAddress, whose coordinates are
     * nullable Double.
     */
    public double Lng=0;//经度
    public double Lat=0;//纬度
    public String DingWeiAddress;//定位地址
    public int Pm_DingWei=0;//是否定位
}
