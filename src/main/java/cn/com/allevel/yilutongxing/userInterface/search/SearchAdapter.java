/*
 * Flattens search results of three kinds (projects, users and posts) into one list of SearchItem
 * rows for a ListView, and adds a title row before each group when more than one group has
 * results. Callers load data with setSearchResults or the set methods and then call rebuildItems,
 * because getCount and getView read only items and the set methods do not notify the list. Each
 * row's type field is also its view type and picks the holder-based builder that draws it. Clicks
 * on rows, and on a title's more link, go to the inherited itemEventListener with the row type and
 * its data.
 */
package cn.com.allevel.yilutongxing.userInterface.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.model.jsonModel.Post;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.SearchResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.util.helper.DateUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends EventAdapter {
	private final Context context;
	private List<Project> projects;
	private List<User> users;
	private List<Post> posts;
	/**
	 * Rows actually displayed, built by rebuildItems from the three source lists. Positions in
	 * getView and in click events index into this list, not into the source lists.
	 */
	private List<SearchItem> items;
	private int themeColor;
	
	public SearchAdapter(Context context) {
		this.context = context;
		this.items=new ArrayList<>();
		this.posts=new ArrayList<>();
		this.projects=new ArrayList<>();
		this.users=new ArrayList<>();
	}
	
	/**
	 * One display row. Only the field that matches type is set, and titleType uses the same 0/1/2
	 * codes to say which group a title row heads.
	 */
	public static class SearchItem {
		Project project;
		User user;
		Post post;
		int type;// -1=title,0=user,1=project,2=post
		int titleType;
	}

	public static class ProjectHolder {
		TextView userName;
		TextView title;
		ImageView coverImage;
	}

	public static class PostHolder{
		TextView title,alias,comment,time;
		ImageView avatar;
	}
	
	public static class UserHolder {
		ImageView avatar;
		TextView alias;
	}

	public static class TitleHolder{
		TextView titleView;
	}
	
	/**
	 * Unlike the set methods, this notifies at once, so the list empties immediately.
	 */
	public void clear(){
		projects.clear();
		users.clear();
		posts.clear();
		items.clear();
		notifyDataSetChanged();
	}
	
	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	/**
	 * A null response leaves every list untouched. Otherwise all three lists are replaced, and a
	 * null or empty group in the response clears that group.
	 */
	public void setSearchResults(SearchResponseMap infos) {
		if(infos!=null){
			setProjects(infos.getItems());
			setUsers(infos.getUsers());
			setPosts(infos.getPosts());
		}
	}
	
	public void setProjects(List<Project> values) {
		projects.clear();
		if (values != null && values.size() > 0) {
			projects.addAll(values);
			// Results are also added to the shared ProjectCache instance, so projects outside this
			// adapter can be found there.
			ProjectCache.getInstance().addAll(values);
		}
	}
	
	public SearchItem getEntry(int position) {
		return items.get(position);
	}
	
	/**
	 * Rows always appear in the order projects, users, posts. Example: 2 projects, 0 users and 3
	 * posts give groupCount 2 and seven rows: title(1), p, p, title(2), post, post, post. With
	 * projects alone there are no titles and just the project rows.
	 */
	public void rebuildItems(){
		items.clear();
		
		int groupCount=0;
		List<SearchItem> projectItems=new ArrayList<>();
		if(projects.size()>0){
			groupCount++;
			for(Project project:projects){
				SearchItem item = new SearchItem();
				item.project=project;
				item.type=1;
				projectItems.add(item);
			}
		}
		
		List<SearchItem> userItems=new ArrayList<>();
		if(users.size()>0){
			groupCount++;
			for(User user:users){
				SearchItem item = new SearchItem();
				item.user=user;
				item.type=0;
				userItems.add(item);
			}
		}
		
		List<SearchItem> postItems=new ArrayList<>();
		if(posts.size()>0){
			groupCount++;
			for(Post post:posts){
				SearchItem item = new SearchItem();
				item.post=post;
				item.type=2;
				postItems.add(item);
			}
		}
		
		// Once two or more groups have results, each group with results gets its title.
		if(groupCount>1 && projectItems.size()>0){
			SearchItem titleItem = new SearchItem();
			titleItem.titleType=1;
			titleItem.type=-1;
			items.add(titleItem);
		}
		items.addAll(projectItems);
		
		if(groupCount>1 && userItems.size()>0){
			SearchItem titleItem = new SearchItem();
			titleItem.titleType=0;
			titleItem.type=-1;
			items.add(titleItem);
		}
		items.addAll(userItems);
		
		if(groupCount>1 && postItems.size()>0){
			SearchItem titleItem = new SearchItem();
			titleItem.titleType=2;
			titleItem.type=-1;
			items.add(titleItem);
		}
		items.addAll(postItems);
		notifyDataSetChanged();
	}
	
	public void setUsers(List<User> values) {
		users.clear();
		if (values != null && values.size() > 0) {
			users.addAll(values);
		}
	}
	
	public void setPosts(List<Post> values) {
		posts.clear();
		if(values != null && values.size()>0){
			posts.addAll(values);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rebuildItems reorders the rows.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		SearchItem item = getEntry(position);
		return item.type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * A recycled view must carry a UserHolder tag. The list supplies views by view type, and the
	 * click reports type 0 with the User.
	 */
	private View getUserView(final int position, View view, ViewGroup parent) {
		UserHolder holder;
		if (view == null) {
			holder = new UserHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_search_user, null);
			holder.alias = (TextView) view.findViewById(R.id.alias);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			view.setTag(holder);
		} else {
			holder = (UserHolder) view.getTag();
		}

		final User user = items.get(position).user;
		ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, TApp.getInstance().getAvatarDisplayOptions());
		holder.alias.setText(user.getNickname());
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemEventListener != null) {
					itemEventListener.onItemEvent(v, position, 0, user);
				}
			}
		});
		return view;
	}
	
	/**
	 * A delta of up to 60000 ms, including a timestamp in the future, gives the first fixed
	 * string. Otherwise the whole minutes are used below one hour: a post 150000 ms old gives min
	 * 2 and "2" plus the suffix. Older posts are formatted by DateUtil as MM-dd HH:mm:ss.
	 */
	private String formatTime(long timestamp){
		long delta = System.currentTimeMillis()-timestamp;
		if(delta<=60000){
			return "\u521a\u521a";
		}
		
		long min = delta/(60000);
		if(min<60){
			return min+"\u5206\u949f\u524d";
		}
		
		return DateUtil.formatTimestamp(String.valueOf(timestamp), "MM-dd HH:mm:ss");
	}
	
	private View getPostView(final int position, View view, ViewGroup parent){
		PostHolder holder;
		if(view==null){
			holder = new PostHolder();
			view=LayoutInflater.from(context).inflate(R.layout.adapter_search_post, null);
			holder.alias = (TextView) view.findViewById(R.id.alias);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.avatar=(ImageView) view.findViewById(R.id.avatar);
			holder.comment=(TextView) view.findViewById(R.id.comment);
			holder.time=(TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		}else{
			holder = (PostHolder) view.getTag();
		}
		
		final Post post = items.get(position).post;
		holder.title.setText(post.getName());
		
		// A post without a user falls back to a fresh User, so the nickname and avatar calls below
		// still have an object to read.
		User author = new User();
		if(post.getUser() != null){
			author = post.getUser();
		}
		holder.alias.setText(author.getNickname());
		ImageLoader.getInstance().displayImage(author.getAvatar(), holder.avatar, TApp.getInstance().getAvatarDisplayOptions());
		holder.comment.setText(String.valueOf(post.getReplyCount()));
		holder.time.setText(formatTime(post.getCreateTime()));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemEventListener != null) {
					itemEventListener.onItemEvent(v, position, 2, post);
				}
			}
		});
		
		return view;
	}
	
	private View getProjectView(final int position, View view, ViewGroup parent) {
		ProjectHolder holder;
		if (view == null) {
			holder = new ProjectHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_search_item, null);
			holder.userName = (TextView) view.findViewById(R.id.userName);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.coverImage = (ImageView) view.findViewById(R.id.coverImage);
			view.setTag(holder);
		} else
			holder = (ProjectHolder) view.getTag();

		final Project project = items.get(position).project;
		// The cover image loads without the avatar display options that the user and post rows
		// use.
		ImageLoader.getInstance().displayImage(project.getCoverUrl(), holder.coverImage);
		holder.title.setText(project.getName());
		// The name is cleared when there is no user, so a recycled view does not show the previous
		// row's name.
		if (project.getUser() != null)
			holder.userName.setText(project.getUser().getNickname());
		else
			holder.userName.setText("");

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemEventListener != null) {
					itemEventListener.onItemEvent(v, position, 1, project);
				}
			}
		});
		return view;
	}

	/**
	 * titleType 0 and 1 have their own texts, and any other value, including 2, keeps the default
	 * text. Clicking the more link reports type -1 with titleType as data. The fragment uses it to
	 * open a search narrowed to that group.
	 */
	private View getTitleView(final int position,View view,ViewGroup parent){
		TitleHolder holder;
		if(view==null){
			holder = new TitleHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_search_title, null);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		}else{
			holder = (TitleHolder) view.getTag();
		}
		
		SearchItem item = items.get(position);
		final int titleType = item.titleType;
		String title="\u5e16\u5b50";
		switch(titleType){
			case 0:
				title="\u4eba";
				break;
			case 1:
				title="\u521b\u60f3";
				break;
		}
		
		holder.titleView.setText(title);
		
		
		// This is looked up on every call rather than kept in the holder, and its listener is
		// replaced each time so it reports the current position.
		TextView moreTextView=(TextView)view.findViewById(R.id.more);
		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemEventListener != null) {
					itemEventListener.onItemEvent(v, position,-1, titleType);
				}
			}
		});
		return view;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View result = null;
		int type = getItemViewType(position);
		// Any type other than 0, 1 or 2 is drawn as a title, and rebuildItems only produces -1 for
		// titles.
		switch (type) {
		case 1:
			result = getProjectView(position, view, parent);
			break;
		case 0:
			result = getUserView(position, view, parent);
			break;
		case 2:
			result = getPostView(position, view, parent);
			break;
		default:
			result = getTitleView(position, view, parent);
			break;
		}

		return result;
	}
}
