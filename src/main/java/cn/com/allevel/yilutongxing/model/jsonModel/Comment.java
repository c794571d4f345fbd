/*
 * Model for one comment: its author, the item and item dynamic it belongs to, an optional reply
 * target, timestamps, a status and like data. In source code, instances are built only through the
 * 17-argument constructor, because declaring it removes the implicit no-argument one. After
 * construction, every field can be changed through its setter. The like data is held in praiseNum
 * and isPraise, but it is exposed as getLikeNum/setLikeNum and getIsLiked/setIsLiked.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class Comment extends Base {

    private String text;
    private long userId;
    private String nickname;
    private String avatar;
    private long itemId;
    private long itemDynamicId;
    private String replyText;
    private long replyUserId;
    private long replyCommentId;
    private long createTime;
    private int status;

    private long id;
    private long praiseNum;
    private long updateTime;
    private String replyNickname;
    private String replyAvatar;
    /**
     * isPraise is an int set from the constructor's isLiked argument. This class gives no meaning
     * to particular values.
     */
    private int isPraise;

    /**
     * Argument order differs from field order: replyNickname and replyAvatar follow
     * replyCommentId, and then come createTime, updateTime, status, id, likeCount and isLiked.
     * Many neighbouring arguments are long, so a swapped pair still compiles. For example, passing
     * id where itemId belongs silently stores it in itemId.
     */
    public Comment(String text, long userId,String nickname,String avatar, long itemId, long itemDynamicId, String replyText, long replyUserId, long replyCommentId, String replyNickname, String replyAvatar, long createTime, long updateTime,  int status, long id, long likeCount,int isLiked) {
        this.text = text;
        this.userId = userId;
        this.nickname=nickname;
        this.avatar=avatar;
        this.itemId = itemId;
        this.itemDynamicId = itemDynamicId;
        this.replyUserId = replyUserId;
        this.replyCommentId = replyCommentId;
        this.replyNickname=replyNickname;
        this.replyAvatar=replyAvatar;

        // replyText is assigned apart from the other reply fields, but each of the 17 arguments is
        // still stored exactly once.
        this.replyText = replyText;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.id=id;
        // likeCount and isLiked are stored under the praise field names, which getLikeNum and
        // getIsLiked later read back.
        this.praiseNum=likeCount;
        this.isPraise=isLiked;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }
    /**
     * Returns isPraise. The property name implied by this accessor, isLiked, differs from the
     * field name.
     */
    public int getIsLiked(){
        return isPraise;
    }
    public long getItemDynamicId() {
        return itemDynamicId;
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * Returns praiseNum. It is a stored count, not derived from anything else, so it changes only
     * through the constructor or setLikeNum.
     */
    public long getLikeNum(){
        return praiseNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyAvatar() {
        return replyAvatar;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public String getReplyText() {
        return replyText;
    }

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

    /**
     * Writes isPraise. praiseNum is not adjusted, so callers must keep the flag and the count
     * consistent themselves.
     */
    public void setIsLiked(int isLiked){this.isPraise=isLiked;}
    public void setItemDynamicId(long itemDynamicId) {
        this.itemDynamicId = itemDynamicId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setLikeNum(long likeCount){
        this.praiseNum=likeCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReplyAvatar(String replyAvatar) {
        this.replyAvatar = replyAvatar;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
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
