/*
 * Groups one Project item with two int values, dayNum and maxVoteCount, as a plain mutable bean.
 * getItem returns the stored reference, so changes made to that Project are visible through this
 * object.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class DetailResponseMap extends Base{
	private int dayNum;
	private Project item;
	private int maxVoteCount;

	public int getDayNum() {
		return dayNum;
	}

	public Project getItem() {
		return item;
	}

	public int getMaxVoteCount() {
		return maxVoteCount;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}

	public void setItem(Project item) {
		this.item = item;
	}

	public void setMaxVoteCount(int maxVoteCount) {
		this.maxVoteCount = maxVoteCount;
	}
}
