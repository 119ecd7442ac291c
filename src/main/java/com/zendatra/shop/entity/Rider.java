/*
 * Serializable rider record; Lng and Lat are strings, and only Name starts non-null, as an empty
 * string.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Rider implements Serializable {
    public int RiderId;
    public String Name = "";
    public String Phone;
    public String Account;
    public String Password;
    public String Photo;
    public int Pm_Online;
    public String Lng;
    public String Lat;
    public String Pm_Rider;
}
