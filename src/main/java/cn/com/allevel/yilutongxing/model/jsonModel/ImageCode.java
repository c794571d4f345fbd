/*
 * Holds the data object from the response sample above: an imageUid string and an image url. Both
 * are set and read through plain accessors with no checks.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * {
 *  "code": 0,
 *  "data": {
 *     "imageUid": uid,
 *     "url": "url"
 *   },
 *  "desc": "Success",
 *  "success": true
 * }
 */
public class ImageCode extends Base {

    private String imageUid;
    private String url;

    public String getImageUid() {
        return imageUid;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUid(String imageUid) {
        this.imageUid = imageUid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
