/*
 * Serializable record of one banner entry; the home screen fills in only its image path.
 */
package com.zendatra.shop.custom.entity;

import java.io.Serializable;

public class CycleImage implements Serializable {

    public int CycleImageId;
    public String CycleImage;
    public String AddTime;
    public String ImageLink;
    public String ImageExp;
}
