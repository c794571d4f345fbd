// Stand-in for the gallery picker's media types (the served picker versions have another API).
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
