/*
 * Serializable wrapper around a single local image path string.
 */
package com.zendatra.shop.entity;

import java.io.Serializable;

public class Image implements Serializable{
    /**
     * 本地图片的路径
     */
    public String ImagePath;
}
