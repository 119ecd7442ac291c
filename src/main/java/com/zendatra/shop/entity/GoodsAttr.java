/*
 * Serializable attribute of one goods item; EditLabel holds an edited value alongside the stored
 * Label.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class GoodsAttr implements Serializable {
    public int GoodsAttrId=0;
    public int GoodsId=0;//商品
    public String Name="";//属性名
    public String Label="";//属性值
    public int AddTime=0;
    public String EditLabel = "";//修改时的属性值
    public boolean Pm_CanAdd=false;//是否可添加属性
}
