package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * A banner image, its link and the link page title.
 */
public class Banner extends Base {
	private String imageUrl;
	private String linkUrl;
	private String text;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getText() {
		return text;
	}
}
