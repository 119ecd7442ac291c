/*
 * Serializable begin/end time pair, both strings defaulting to empty.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class SellTime implements Serializable{
    public String BeginTime="";
    public String EndTime="";
}
