package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * A forum event of a user: a post (postOwner == userId) or a reply.
 */
public class PostReply extends Base {
	private String postName;
	private String pageUrl;
	private String replyText;
	private long createTime;
	private long postOwner;
	private long userId;

	public String getPostName() {
		return postName;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getReplyText() {
		return replyText;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getPostOwner() {
		return postOwner;
	}

	public long getUserId() {
		return userId;
	}
}
