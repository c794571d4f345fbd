/*
 * Plain bean of four int values: day, daySignCount, nextSignScore and score. Each is stored and
 * returned as given with no range checks, so zero or negative values pass through. Any field that
 * is never set reads as 0.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class CheckIn extends Base {
	private int day;
	private int daySignCount;
	private int nextSignScore;
	private int score;

	public int getDay() {
		return day;
	}

	public int getDaySignCount() {
		return daySignCount;
	}

	public int getNextSignScore() {
		return nextSignScore;
	}

	public int getScore() {
		return score;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDaySignCount(int daySignCount) {
		this.daySignCount = daySignCount;
	}

	public void setNextSignScore(int nextSignScore) {
		this.nextSignScore = nextSignScore;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
