/*
 * Serializable area record holding its own code plus a CityCode string.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Area implements Serializable{
    public int AreaId;
    public String CityCode;
    public String Name;
    public String Code;
}
