/*
 * Describes one selectable filter entry by a name, two int ids and a select flag. The
 * three-argument constructor delegates to the four-argument one with select set to false, so new
 * entries start unselected unless stated otherwise. The class stores both ids but leaves the
 * choice between them to callers.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class DreamFilter extends Base{
	private String name;
	private int resId;
	private int selectResId;
	private boolean select;

	public DreamFilter(String name, int resId, int selectResId) {
		this(name, resId, selectResId, false);
	}

	public DreamFilter(String name, int resId, int selectResId, boolean select) {
		this.name = name;
		this.resId = resId;
		this.selectResId = selectResId;
		this.select = select;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}

	public int getSelectResId(){
		return selectResId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setSelectResId(int selectResId) {
		this.selectResId = selectResId;
	}
}
