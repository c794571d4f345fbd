/*
 * Single response shape shared by several endpoints: startup page, banners, user, share links, a
 * title and text pair, an item id, a score and a download link. Fields an endpoint does not send
 * stay null or zero, so callers must check the ones they read.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;
import java.util.List;

/**
 * Catch-all data object; each endpoint fills only its own fields.
 */
public class ResponseMap extends Base {
	private String startupPageUrl;
	private List<Banner> appBanners;
	private User user;
	private String shareUrl;
	private String shareItemUrl;
	private String title;
	private String text;
	private int itemId;
	private int score;
	private String appDownLoadUrl;

	public String getStartupPageUrl() {
		return startupPageUrl;
	}

	public List<Banner> getAppBanners() {
		return appBanners;
	}

	public User getUser() {
		return user;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareItemUrl() {
		return shareItemUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getItemId() {
		return itemId;
	}

	public int getScore() {
		return score;
	}

	public String getAppDownLoadUrl() {
		return appDownLoadUrl;
	}
}
