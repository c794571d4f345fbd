/*
 * Plain data holder for a report with a title, description, reporting account, creation time and a
 * status of approved (1000) or rejected (1001). Its boxed fields are read back through getters
 * that substitute a default when a field was never set.
 */
package cn.com.allevel.yilutongxing.model.security;

import cn.com.allevel.yilutongxing.model.Base;

public class Report extends Base {
	public static final int STATUS_APPROVED = 1000;
	public static final int STATUS_REJECTED = 1001;
	private static final long serialVersionUID = -1546580713454196725L;
	/**
	 * Kept boxed so an unset value can be told apart. The getters turn null into 0, except for
	 * status.
	 */
	private Long createTime;
	private String description;
	private Long reportAccountId;
	/**
	 * A primitive, so an unset id reads as 0 without any null check.
	 */
	private long reportId;
	private Integer status;
	private String title;

	public long getCreateTime() {
		return (this.createTime == null) ? 0L : createTime.longValue();
	}

	public String getDescription() {
		return description;
	}

	public long getReportAccountId() {
		return (reportAccountId == null) ? 0 : reportAccountId.longValue();
	}

	public long getReportId() {
		return reportId;
	}

	/**
	 * An unset status reads as STATUS_APPROVED rather than 0.
	 */
	public int getStatus() {
		return (status == null) ? STATUS_APPROVED : status.intValue();
	}

	public String getTitle() {
		return title;
	}

	public void setCreateTime(long createTime) {
		this.createTime = Long.valueOf(createTime);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReportAccountId(long reportUserId) {
		this.reportAccountId = Long.valueOf(reportUserId);
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public void setStatus(int status) {
		this.status = Integer.valueOf(status);
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
