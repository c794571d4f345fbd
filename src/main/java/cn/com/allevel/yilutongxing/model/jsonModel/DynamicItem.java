/*
 * Model for one dynamic entry: a media url, text, an address with coordinates, timestamps, comment
 * and praise counts, a praise flag, a status and owner ids. It has only the 14-argument
 * constructor, so each instance created in code starts fully populated. Setters then change single
 * fields afterwards. No field is derived from another, so counts and flags change only when set
 * explicitly.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class DynamicItem extends Base{
    private String address;
    private long commentCount;
    private long createTime;
    private long id;
    /**
     * isPraise is an int, not a boolean, and the class does not restrict it to particular values.
     */
    private int isPraise;
    private long itemId;
    /**
     * The coordinates are doubles stored without range checks, so values outside -90..90 or
     * -180..180 are kept as given.
     */
    private double latitude;
    private double longitude;
    private long praiseCount;
    private int status;
    private String text;
    private long updateTime;
    private String url;
    private long userId;

    /**
     * Argument order differs from field order. A run of six longs (createTime, updateTime,
     * commentCount, praiseCount, itemId, userId) and two doubles sit side by side, so swapping
     * neighbours compiles silently. For example, passing longitude before latitude stores the two
     * reversed.
     */
    public DynamicItem(String url, String text, long createTime, long updateTime, long commentCount, long praiseCount, long itemId, long userId, double latitude, double longitude,  long id, String address, int isPraise, int status) {
        this.url = url;
        this.text = text;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.commentCount = commentCount;
        this.praiseCount = praiseCount;
        this.itemId = itemId;
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        // id, address, isPraise and status come after the coordinates in the argument list and are
        // stored exactly as passed.
        this.id=id;
        this.address=address;
        this.isPraise=isPraise;
        this.status=status;
    }

    public String getAddress() {
        return address;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public long getItemId() {
        return itemId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public long getUserId() {
        return userId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * commentCount is a stored number, not counted from any list, so it changes only when set.
     */
    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * praiseCount is set independently of isPraise. Changing one does not update the other, so
     * callers must keep them consistent.
     */
    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
