// Stand-in for the gallery picker's picked item (the served picker versions have another API).
// Here nothing is cropped, so the crop path is the picked file's own readable path.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }
}
