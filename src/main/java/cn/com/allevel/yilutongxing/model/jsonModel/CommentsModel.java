/*
 * Bean with one field per key in the JSON sample above, holding one comment with its author,
 * target item and optional reply details. Unlike Comment, it declares no constructor, so it is
 * created empty through the implicit no-argument constructor and filled through setters. It also
 * carries no like fields. Unset long and int fields read as 0 and unset strings read as null.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * {
 "avatar": "string",
 "createTime": 0,
 "id": 0,
 "itemDynamicId": 0,
 "itemId": 0,
 "nickname": "string",
 "replyAvatar": "string",
 "replyCommentId": 0,
 "replyNickname": "string",
 "replyText": "string",
 "replyUserId": 0,
 "status": 0,
 "text": "string",
 "updateTime": 0,
 "userId": 0
 }
 */

public class CommentsModel extends Base {
    private String avatar;
    /**
     * createTime and updateTime are raw longs. This class applies no unit, time zone or ordering
     * check between them.
     */
    private long createTime;
    /**
     * id and the other identifiers are longs, matching the numeric placeholders in the sample. A
     * number beyond the long range cannot be held here.
     */
    private long id;
    private long itemDynamicId;
    private long itemId;
    private String nickname;
    private String replyAvatar;
    /**
     * replyCommentId and its accessors sit between the other field declarations. Their placement
     * has no effect on behaviour.
     */
    private long replyCommentId;

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    private String replyNickname;
    private String replyText;
    private long replyUserId;
    /**
     * status is an int code stored as given. No value carries special meaning inside this class.
     */
    private int status;
    private String text;
    private long updateTime;
    private long userId;
    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getItemDynamicId() {
        return itemDynamicId;
    }

    public long getItemId() {
        return itemId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyAvatar() {
        return replyAvatar;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public String getReplyText() {
        return replyText;
    }

    /**
     * replyUserId, replyNickname, replyAvatar and replyText are independent fields. Setting one
     * does not clear or fill the others, so a partially filled reply is possible.
     */
    public long getReplyUserId() {
        return replyUserId;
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

    public long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemDynamicId(long itemDynamicId) {
        this.itemDynamicId = itemDynamicId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReplyAvatar(String replyAvatar) {
        this.replyAvatar = replyAvatar;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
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

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
