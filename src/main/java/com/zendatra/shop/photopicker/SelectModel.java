package com.zendatra.shop.photopicker;

/**
 * How many pictures PhotoPickerActivity lets the user pick: one, or up to its maximum. The text is
 * the number PhotoPickerIntent passes as "select_count_mode".
 */
public enum SelectModel {
    SINGLE, MULTI;

    @Override
    public String toString() {
        return Integer.toString(ordinal());
    }
}
