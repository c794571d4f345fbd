/*
 * Data holder for one project as parsed from the server: identity, up to four cover images, a
 * video id, introduction, address, vote progress, budget, the viewer's praise and collection
 * flags, and the creator. Most fields are read-only; a few setters let the current state be
 * updated in place.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * A project ("创想"). status: 3901 voting, 3902 executing, 3903 finished; itemCategoryId is 1-based into itemType.
 */
public class Project extends Base {
	/**
	 * Category labels indexed by itemCategoryId - 1. For example, itemCategoryId 3 reads
	 * itemType[2], 社区发展, and 5 reads 其它.
	 */
	public static String[] itemType = {"文化艺术", "扶贫济困", "社区发展", "环境保护", "其它"};

	private long id;
	private String name;
	private String coverUrl;
	private String cover1;
	private String cover2;
	private String cover3;
	private String youkuVideoId;
	private String introduction;
	private String address;
	private int status;
	private int canVote;
	private long myVoteCount;
	private long voteCount;
	private int passLine;
	private int dayNum;
	private long itemCategoryId;
	private double budgetAmount;
	private long createTime;
	private int isPraise;
	private int isCollection;
	private User user;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getCover1() {
		return cover1;
	}

	public String getCover2() {
		return cover2;
	}

	public String getCover3() {
		return cover3;
	}

	public String getYoukuVideoId() {
		return youkuVideoId;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}

	public int getCanVote() {
		return canVote;
	}

	public long getMyVoteCount() {
		return myVoteCount;
	}

	public long getVoteCount() {
		return voteCount;
	}

	public int getPassLine() {
		return passLine;
	}

	public int getDayNum() {
		return dayNum;
	}

	public long getItemCategoryId() {
		return itemCategoryId;
	}

	public double getBudgetAmount() {
		return budgetAmount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public int getIsCollection() {
		return isCollection;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Only id, status, the praise and collection flags and the two vote counts are writable, so
	 * only these can change after the object is parsed; the rest keep what the server sent.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public void setMyVoteCount(long myVoteCount) {
		this.myVoteCount = myVoteCount;
	}

	public void setVoteCount(long voteCount) {
		this.voteCount = voteCount;
	}
}
