/*
 * Serializable seller account record with a contact phone, a photo and an int status.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Seller implements Serializable {
    public int SellerId;
    public String Account;
    public String Phone;
    public String Photo;
    public int Status;
}
