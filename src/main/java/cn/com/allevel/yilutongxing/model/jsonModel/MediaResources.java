/*
 * Model for one media entry in the data array of the response sample above: id, item id, type
 * code, url and two timestamps. id, createTime and updateTime each have int and long setter
 * overloads that write the same long field, so either argument type ends in identical stored
 * state.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

//"data": [
//{
//        "createTime": 创建时间,
//        "id": 0,
//        "itemId": 项目编号,
//        "type": 2,
//        "updateTime": 更新时间,
//        "url": "图片地址"
//        }
//        ],
// "desc": "Success",
//        "success": true
//        }
public class MediaResources extends Base {
	private long createTime;
	private long id;
	private long itemId;
	/**
	 * type is an int code stored as given. No allowed set of values is enforced here.
	 */
	private int type;
	private long updateTime;
	private String url;

	//	"createTime": 创建时间,
	public long getCreateTime() {
		return createTime;
	}
	//"id": 7,
	public long getId() {
		return id;
	}

	//	"itemId": 1,

	public long getItemId() {
		return itemId;
	}

	//	"type": 2,
	public int getType() {
		return type;
	}

	//"updateTime": 更新时间,
	public long getUpdateTime() {
		return updateTime;
	}
	//"url": "图片地址"
	public String getUrl() {
		return url;
	}

	/**
	 * The int argument is widened to long, so setCreateTime(5) and setCreateTime(5L) store the
	 * same value. The int overload is picked whenever the argument's static type is int.
	 */
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
