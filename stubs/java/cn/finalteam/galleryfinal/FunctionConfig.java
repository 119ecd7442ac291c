/*
 * Stand-in for GalleryFinal's picker options (see GalleryFinal): the stand-in keeps the maximum
 * and the pictures already selected; editing, rotating, cropping, preview and camera are left to
 * the device's picker.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FunctionConfig {
    int maxSize = 1;
    List<PhotoInfo> selected = new ArrayList<>();

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        /** The pictures already picked; entries without a path are left out. */
        public Builder setSelected(Collection<PhotoInfo> photos) {
            for (PhotoInfo photo : photos) {
                if (photo.getPhotoPath() != null) {
                    config.selected.add(photo);
                }
            }
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
