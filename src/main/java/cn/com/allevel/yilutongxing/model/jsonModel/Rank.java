/*
 * Holds only the display title of a user's rank, read through one getter.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * A user rank.
 */
public class Rank extends Base {
	private String title;

	public String getTitle() {
		return title;
	}
}
