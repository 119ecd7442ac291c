/*
 * Serializable comment record with the shop's rating and reply, the rider's rating and per-goods
 * remarks; ImageList holds gallery PhotoInfo objects beside the comma-separated Image string.
 */
package com.zendatra.shop.entity;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopComment implements Serializable{
    public int ShopCommentId;
    public String ShopComment;//商家评价内容(null代表未评价)
    public String Image;//商家评价图片(",号分隔)
    public String AddTime;//商家评价时间
    public String ReplyContent;//商家回复
    /**
     * WeiCore is a String so that null can mark no score, while BaoCore is an int that starts at
     * 0.
     */
    public String WeiCore;//物料得分(null代表未评分)
    public int BaoCore;//包装得分
    public String OrderDetail;//商品获点评内容(JSON[{“GoodsName”:””,”Count”:”3",”Content”:”...”},...])
    public int ShopId;
    public int UserId;
    public String UserName;
    public int RiderId;
    public String RiderComment;//骑手获点评(null代表未点评)
    public int RiderManYi;//骑手获点评-送餐满意度(0-100)
    public int Pm_Reply;//是否回复(0否,1是)
    public int Pm_Ne;//是否差评(0否,1是)
    public int ManCore;//送餐点评满意度(0-100)
    public int OrderId;
    public List<PhotoInfo> ImageList=new ArrayList<>();
}
