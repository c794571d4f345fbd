/*
 * Plain bean for one game entry: cover url, id, name, releaseGameTime, short text and url. Values
 * pass through the setters and getters unchanged, and fields never set read as null or 0.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class Game extends Base {

    private String coverUrl;
    private long id;
    private String name;
    /**
     * releaseGameTime is a raw long with no unit or formatting applied here, so callers must
     * convert it before display.
     */
    private long releaseGameTime;
    /**
     * simpleText is stored as given, with no length limit or trimming.
     */
    private String simpleText;
    private String url; //游戏地址

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getReleaseGameTime() {
        return releaseGameTime;
    }

    public String getSimpleText() {
        return simpleText;
    }

    public String getUrl() {
        return url;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReleaseGameTime(long releaseGameTime) {
        this.releaseGameTime = releaseGameTime;
    }

    public void setSimpleText(String simpleText) {
        this.simpleText = simpleText;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
