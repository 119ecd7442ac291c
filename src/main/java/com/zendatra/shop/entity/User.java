/*
 * Serializable user record embedding a default UserAddress, which in turn can point back to a
 * User.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class User implements Serializable {
    public int UserId;
    public String Account;
    public String Name;
    public String Phone;
    public String Password;
    public UserAddress DefaultAddressObj;
    public String UserNo;
    public String Photo;
}
