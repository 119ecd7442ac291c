/*
 * Builds an Intent aimed at PhotoPickerActivity. Its setters store picker options as extras:
 * camera visibility, selection limit, selection mode, preselected image paths and an image config.
 * Set the options before passing the intent to startActivity or startActivityForResult.
 */
package com.zendatra.shop.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zendatra.shop.activity.PhotoPickerActivity;
import com.zendatra.shop.photopicker.ImageConfig;
import com.zendatra.shop.photopicker.SelectModel;

import java.util.ArrayList;

/**
 *  用户实例化的Intent类 
 * ClassName: PhotoPickerIntent <br/>
 * Function: This class is used to create intent.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext){
        super(packageContext,PhotoPickerActivity.class);
    }
    
    public void setShowCamera(boolean isShow){
        this.putExtra("show_camera", isShow);
    }
    
    public void setMaxTotal(int maxTotal){
        this.putExtra("max_select_count", maxTotal);
    }
    
    public void setSelectModel(SelectModel model){
        // The mode is stored as an int parsed from its toString, which must be a decimal integer
        // or parseInt throws NumberFormatException.
        this.putExtra("select_count_mode", Integer.parseInt(model.toString()));
    }
    
    public void setSelectedPaths(ArrayList<String> imagePaths){
        this.putStringArrayListExtra("default_result",imagePaths);
    }
    
    public void setImageConfig(ImageConfig options){
        this.putExtra("image_config", options);
    }

}
