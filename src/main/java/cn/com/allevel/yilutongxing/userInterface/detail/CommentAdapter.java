/*
 * Backs the comment list on the detail page. Callers fill or change the list through setComments,
 * addComment and removeComment, and each of these calls notifyDataSetChanged so the list redraws.
 * getView binds one comment into a recycled row held by a ViewHolder and wires its clicks. The
 * like icon toggles the like state on the comment object itself, then hands off to PraiseHelper.
 * The avatar opens the user page behind a login check, and taps or long presses on the row go to
 * the inherited item listener with the position and an event code.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.Comment;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.helper.DateUtil;
import cn.com.allevel.yilutongxing.util.helper.PraiseHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页面的评论适配器
 */
public class CommentAdapter extends EventAdapter {

	private Context context;
	private List<Comment> comments = new ArrayList<Comment>();
	private LayoutInflater inflater;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Turns a millisecond timestamp into a relative label. A gap of up to one minute gives "刚刚", a
	 * gap under an hour gives whole minutes, and anything older gives a month-day time. For
	 * example, a gap of 150000 ms is 2 minutes and shows "2分钟前", while 3600000 ms is 60 minutes
	 * and falls through to the full date. A timestamp in the future gives a negative gap, so it
	 * also shows "刚刚".
	 */
	private String formatTime(long time) {

		long currentTime = System.currentTimeMillis();
		long d = currentTime - time;

		if (d <= 60 * 1000) {
			return "刚刚";
		} else if (d / (60 * 1000) < 60) {
			return d / (60 * 1000) + "分钟前";
		} else {

			return DateUtil.formatTimestamp(String.valueOf(time), "MM-dd HH:mm:ss");
		}

	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException, as List.remove does.
	 */
	public void removeComment(int position) {
		comments.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * The newest comment goes to the top; a null comment is skipped, but the list is still
	 * redrawn.
	 */
	public void addComment(Comment comment) {

		if (comment != null) {
			comments.add(0, comment);
		}

		notifyDataSetChanged();
	}

	/**
	 * With append false the old list is replaced, so passing null or an empty list clears the
	 * view; with append true the new items go after the existing ones.
	 */
	public void setComments(List<Comment> comments, boolean append) {

		if (!append) this.comments.clear();

		if (comments != null && comments.size() > 0) {
			this.comments.addAll(comments);
		}

		notifyDataSetChanged();
	}

	public Comment getComment(int position) {
		return comments.get(position);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts whenever addComment inserts at the top.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adatper_comment_item, null, false);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.ivDetailUserImg);
			holder.praiseImage = (ImageView) convertView.findViewById(R.id.ivDetailCommentPraise);
			holder.nameText  = (TextView) convertView.findViewById(R.id.tvDetailCommentName);
			holder.contentText = (TextView) convertView.findViewById(R.id.tvDetailCommentContent);
			holder.dateText = (TextView) convertView.findViewById(R.id.tvDetailCommentDate);
			holder.commentCell = (LinearLayout) convertView.findViewById(R.id.llDetailCommentCell);
			holder.praiseCountText = (TextView) convertView.findViewById(R.id.tvDetailCommentPraiseCounts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Comment comment = comments.get(position);

		// 赋值
		ImageLoader.getInstance().displayImage(comment.getAvatar(), holder.avatarImage);
		holder.praiseCountText.setText(String.valueOf(comment.getLikeNum()));
		// Only 0 counts as not liked; any other value shows the liked icon, and the click handler
		// below uses the same test.
		holder.praiseImage.setImageResource(comment.getIsLiked() == 0 ? R.drawable.ic_story_like_n : R.drawable.ic_story_like_p);
		holder.praiseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long likeNum = comment.getLikeNum();

				// The model is updated before PraiseHelper is called, so a rebind of this row
				// shows the new state; for example, likeNum 5 with isLiked 0 becomes 6 with
				// isLiked 1.
				if (comment.getIsLiked() == 0) {
					likeNum += 1;
					comment.setLikeNum(likeNum);
					comment.setIsLiked(1);
					PraiseHelper.like(context, comment.getId(), (ImageView) v, holder.praiseCountText, likeNum);
				} else {
					likeNum -= 1;
					comment.setLikeNum(likeNum);
					comment.setIsLiked(0);
					PraiseHelper.unlike(context, comment.getId(), (ImageView) v, holder.praiseCountText, likeNum);
				}

			}

		});
		holder.avatarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//检查是否登录
				if (LoginChecker.ensureLoggedIn(context)) {
					// Nothing opens when ensureLoggedIn returns true.
					return;
				}
				
				//进入个人页面
				Intent mainUserIntent = new Intent(context, UserActivity.class);
				Bundle mainUserBundle = new Bundle();

				mainUserBundle.putLong("userId", comment.getUserId());
				mainUserIntent.putExtras(mainUserBundle);
				context.startActivity(mainUserIntent);
				
			}
			
		});
		holder.nameText.setText(comment.getNickname());
		// Status -2 replaces the text with a reported notice, and this check runs before any reply
		// formatting.
		if(comment.getStatus() == -2){
			holder.contentText.setText("***该评论已被举报***");
		}else if(!TextUtils.isEmpty(comment.getReplyNickname())){
			String contentString = "对"+comment.getReplyNickname()+"说："+comment.getText();
			SpannableString spannableString = new SpannableString(contentString);
			// The span runs from index 1 to the name length plus 1, which colours exactly the
			// nickname because the prefix "对" is one character; for the name "Amy" it covers
			// indices 1 to 3.
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 1, comment.getReplyNickname()
			        .length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(spannableString);
		}else{
			holder.contentText.setText(comment.getText());
		}
		holder.dateText.setText(formatTime(comment.getUpdateTime()));
		holder.commentCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemEventListener != null) {
					// Code 0 marks a tap; the long press below sends 10 for the same position.
					itemEventListener.onItemEvent(v, position, 0, null);
				}

			}

		});
		holder.commentCell.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (itemEventListener != null) {
					itemEventListener.onItemEvent(v, position, 10, null);
					// Consumed, so the press does not also end in a tap.
					return true;
				} else {
					return true;
				}
			}
		});

		return convertView;

	}

	public class ViewHolder {
		ImageView avatarImage;
		ImageView praiseImage;
		TextView praiseCountText;
		TextView nameText;
		TextView contentText;
		TextView dateText;
		LinearLayout commentCell;
	}

}
