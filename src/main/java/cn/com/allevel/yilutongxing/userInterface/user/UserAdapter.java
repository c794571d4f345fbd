/*
 * Backs a list of users. Each row shows the avatar, the nickname and, when showLikeStatus was set
 * at construction, a relationship icon chosen from the user's isLike value. Tapping the icon for
 * isLike 2 is the only row action; it is reported to the inherited itemEventListener. setUsers
 * fills or extends the list, and getView rebinds recycled rows through a holder stored in the tag.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends EventAdapter {
    private Context context;
    private List<User> users;
    /**
     * Fixed at construction. When it is false, the status icon is never touched and keeps whatever
     * the layout gives it.
     */
    private boolean showLikeStatus;

    public UserAdapter(Context context, boolean showLikeStatus) {
        this.context = context;
        this.showLikeStatus = showLikeStatus;
        users = new ArrayList<>();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    /**
     * Clearing notifies at once, so a replace that brings a null or empty list still shows an
     * empty list. An append of null or empty data changes nothing and sends no notice. A replace
     * that brings data notifies twice, once after the clear and once after the add.
     */
    public void setUsers(List<User> users, boolean append) {
        if (!append) {
            this.users.clear();
            notifyDataSetChanged();
        }
        if(users != null && users.size() > 0) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow users when the list is replaced.
        return position;
    }

    /**
     * position is final so the anonymous click listener can capture it; the listener reports the
     * position the row had when it was bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserHolder userHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            userHolder = new UserHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_user_item, null, false);
            userHolder.avatar = (ImageView) convertView.findViewById(R.id.ivMineFlag);
            userHolder.nickname = (TextView) convertView.findViewById(R.id.tvMineAttentionUserName);
            userHolder.statusIcon = (ImageView) convertView.findViewById(R.id.ivMeWithOtherStatus);
            convertView.setTag(userHolder);
        } else {
            userHolder = (UserHolder) convertView.getTag();
        }
        // Avatars use the app-wide avatar display options from TApp, not options built by this
        // adapter.
        ImageLoader.getInstance().displayImage(users.get(position).getAvatar(),
                userHolder.avatar, TApp.getInstance().getAvatarDisplayOptions());
        userHolder.nickname.setText(users.get(position).getNickname());
        if (showLikeStatus) {
            // isLike 1, 2 and 3 each pick a different icon. Only 2 gets a click handler, which
            // sends event type 0 with the row position to the item listener if one is set; a
            // recycled row drops the handler of the user it showed before. Any other value leaves
            // the icon as it is.
            userHolder.statusIcon.setOnClickListener(null);
            switch (users.get(position).getIsLike()) {
                case 1:
                    userHolder.statusIcon.setImageResource(R.drawable.ic_fensi);
                    break;
                case 2:
                    userHolder.statusIcon.setImageResource(R.drawable.ic_plus);
                    userHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemEventListener != null) {
                                itemEventListener.onItemEvent(view, position, 0, null);
                            }
                        }
                    });
                    break;
                case 3:
                    userHolder.statusIcon.setImageResource(R.drawable.ic_huxiangguanzhu);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    private static class UserHolder {
        ImageView avatar;
        TextView nickname;
        ImageView statusIcon;
    }

}
