/*
 * Serializable user address whose Lng and Lat are boxed Doubles, so they start null and can stay
 * null; UserObj can link back to the owning User.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class UserAddress implements Serializable {

    public int UserAddressId;
    public int UserId;
    public String Name;
    public String Phone;
    public String Address;
    public String DoorNumber;
    public Double Lng;
    public Double Lat;
    public User UserObj=null;
}
