/*
 * Serializable weekday entry with a selection flag that starts false.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Week implements Serializable{
    public int WeekId;
    public String Name;
    public boolean Pm_Select=false;
}
