/*
 * Holds one record of a cover image, id, page URL, text and title as a plain mutable bean. Values
 * go in through the setters and come back unchanged through the getters, with no checks.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class AD extends Base{

    /**
     * coverImage and pageUrl are package-private while the other fields are private, so classes in
     * this package can read or write them without the accessors.
     */
    String coverImage;
    private long id;
    String pageUrl;
    private String text;

    private String title;
    public String getCoverImage() {
        return coverImage;
    }

    public long getId() {
        return id;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
