/*
 * Extends Account with social and progress fields: oil, follow and fan counts, rank, signature,
 * experience and score. isLike is the only writable field, which lets the follow relation change
 * locally without a new parse.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

/**
 * Account plus the profile fields. isLike: 0 none, 1 viewer follows, 2 follows the viewer, 3 mutual.
 */
public class User extends Account {
	private long oil;
	private int likeCount;
	private int fansCount;
	private Rank rank;
	private String signature;
	private int exp;
	private int integralScore;
	private int isLike;

	public long getOil() {
		return oil;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public Rank getRank() {
		return rank;
	}

	public String getSignature() {
		return signature;
	}

	public int getExp() {
		return exp;
	}

	public int getIntegralScore() {
		return integralScore;
	}

	public int getIsLike() {
		return isLike;
	}

	/**
	 * Takes the same 0 to 3 codes that the class comment lists.
	 */
	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}
}
