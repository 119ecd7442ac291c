/*
 * Serializable time range with a price, all three kept as strings.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class PeiSong implements Serializable{
    public String BeginTime="";
    public String EndTime="";
    public String Price="";
}
