/*
 * Read-only data holder for a forum post returned by search: its title, page link, reply count,
 * creation time and author, each read through a getter with no setters.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * A forum post found by search.
 */
public class Post extends Base {
	private String name;
	private String pageUrl;
	private int replyCount;
	private long createTime;
	private User user;

	public String getName() {
		return name;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public User getUser() {
		return user;
	}
}
