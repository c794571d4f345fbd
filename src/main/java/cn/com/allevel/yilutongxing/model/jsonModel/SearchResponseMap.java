/*
 * Groups the three result kinds of one search (projects, users and posts), so a caller checks each
 * list for null before showing it.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;
import java.util.List;

/**
 * Search results; each list may be null.
 */
public class SearchResponseMap extends Base {
	private List<Project> items;
	private List<User> users;
	private List<Post> posts;

	public List<Project> getItems() {
		return items;
	}

	public List<User> getUsers() {
		return users;
	}

	public List<Post> getPosts() {
		return posts;
	}
}
