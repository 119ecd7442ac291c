/*
 * Serializable pair of amounts, both held as strings that default to empty.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class ManJian implements Serializable{
    public String ManMoney="";
    public String JianMoney="";
}
