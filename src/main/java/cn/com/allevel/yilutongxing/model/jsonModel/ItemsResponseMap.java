/*
 * Describes one grouping of Project entries with its name, text, int status flags, creation time
 * and five vote time fields. All values are stored as given. The class neither checks that start
 * times precede end times nor derives cycleStatus or isCurrent from the times.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

import java.util.List;

public class ItemsResponseMap extends Base{

	private String addUrl;
	private long createTime;
	private int cycleStatus;
	private long id;
	/**
	 * isCurrent is an int flag rather than a boolean, and any int is accepted.
	 */
	private int isCurrent;
	/**
	 * For Java serialization through Base to succeed, the list implementation and each Project in
	 * it must be serializable at runtime.
	 */
	private List<Project> items;
	private String name;
	private int status;
	private String text;
	/**
	 * The vote time fields are not related to each other here. For example, a voteStartTime later
	 * than voteEndTime is still stored.
	 */
	private long voteCycleEndTime;
	private long voteCycleStartTime;
	private long voteEndTime;
	private long voteShowStartTime;
	private long voteStartTime;

	public String getAddUrl() {
		return addUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getCycleStatus() {
		return cycleStatus;
	}

	public long getId() {
		return id;
	}

	public int getIsCurrent() {
		return isCurrent;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * object. It is null if never set.
	 */
	public List<Project> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public long getVoteCycleEndTime() {
		return voteCycleEndTime;
	}

	public long getVoteCycleStartTime() {
		return voteCycleStartTime;
	}

	public long getVoteEndTime() {
		return voteEndTime;
	}

	public long getVoteShowStartTime() {
		return voteShowStartTime;
	}

	public long getVoteStartTime() {
		return voteStartTime;
	}

	public void setAddUrl(String addUrl) {
		this.addUrl = addUrl;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCycleStatus(int cycleStatus) {
		this.cycleStatus = cycleStatus;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsCurrent(int isCurrent) {
		this.isCurrent = isCurrent;
	}

	/**
	 * Keeps the passed reference, so later changes the caller makes to that list remain visible
	 * here.
	 */
	public void setItems(List<Project> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVoteCycleEndTime(long voteCycleEndTime) {
		this.voteCycleEndTime = voteCycleEndTime;
	}

	public void setVoteCycleStartTime(long voteCycleStartTime) {
		this.voteCycleStartTime = voteCycleStartTime;
	}

	public void setVoteEndTime(long voteEndTime) {
		this.voteEndTime = voteEndTime;
	}

	public void setVoteShowStartTime(long voteShowStartTime) {
		this.voteShowStartTime = voteShowStartTime;
	}

	public void setVoteStartTime(long voteStartTime) {
		this.voteStartTime = voteStartTime;
	}
}
