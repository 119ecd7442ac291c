/*
 * Serializable city record holding its own code plus a ProvinceCode string.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class City implements Serializable{
    public int CityId;
    public String Name;
    public String Code;
    public String ProvinceCode;
}
