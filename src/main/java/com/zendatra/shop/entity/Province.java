/*
 * Serializable province record with numeric id, name and code.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Province implements Serializable{
    public int ProvinceId;
    public String Name;
    public String Code;
}
