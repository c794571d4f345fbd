/*
 * Plain bean for one expert comment made of strings (audio url, avatar, nickname, remarks, text)
 * and three long ids (its own id, item id, user id). It has only the implicit no-argument
 * constructor, so fields start as null or 0 and are filled through the setters. No value is
 * checked or derived.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class ExpertComment extends Base {
    private String audioUrl;
    private String avatar;
    private long id;
    private long itemId;

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getText() {
        return text;
    }

    public long getUserId() {
        return userId;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows because field
     * names resolve across the whole class body.
     */
    private String nickname;
    private String remarks;
    private String text;
    private long userId;

}
