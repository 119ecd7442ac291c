/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a picture picker no registry serves: the
 * picked picture, by its path.
 */
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
