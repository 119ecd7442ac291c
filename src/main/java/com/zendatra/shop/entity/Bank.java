/*
 * Serializable bank record pairing a numeric id with a display name.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Bank implements Serializable {
    public int BankId;
    public String Name;
}
