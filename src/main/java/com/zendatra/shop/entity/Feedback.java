/*
 * Serializable feedback record tied to a seller and a shop by ids; Type is text even though its
 * codes are numbers, and AddTime is an int.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Feedback implements Serializable {
    public int FeedbackId;
    public int SellerId=0;
    public int ShopId=0;
    public String Type="";//类型(1系统，2功能，3建议，0其他)
    public String Content="";
    public String Photos="";
    public String Phone="";
    public int AddTime;
}
