package com.zendatra.shop.photopicker;

import java.io.Serializable;

/**
 * The picture options PhotoPickerIntent hands to PhotoPickerActivity under "image_config".
 */
public class ImageConfig implements Serializable {
}
