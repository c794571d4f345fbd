/*
 * Backs a list of a user's post replies: setReplies fills or extends an in-memory list, and the
 * list view calls getCount and getView to turn each PostReply into a row. Each row shows a label
 * followed by the post name, then the reply text and the creation time. Rows are inflated once and
 * recycled through a holder stored in the view's tag, so later calls to getView only rebind text.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import cn.com.allevel.yilutongxing.util.TextUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.model.jsonModel.PostReply;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.helper.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PostReplyAdapter extends EventAdapter {

    /**
     * Created once and refilled in place by setReplies, so the positions passed to getReply always
     * follow its current order.
     */
    private List<PostReply> replies;
    private Context context;
    private DisplayImageOptions imageOptions;

    public PostReplyAdapter(Context context) {
        this.context = context;
        replies = new ArrayList<>();
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(10.0F)))
                .showImageOnLoading(null)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    public PostReply getReply(int position) {
        return replies.get(position);
    }

    /**
     * With append false, the existing rows are dropped first. A null list then leaves the adapter
     * empty when replacing and unchanged when appending. Duplicates are kept, so 10 rows plus an
     * append of 5 gives 15. The view is notified once in every case.
     */
    public void setReplies(List<PostReply> replies, boolean append) {
        if(!append) this.replies.clear();
        if(replies != null) this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return getReply(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever setReplies shifts the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostReplyHolder replyHolder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // three TextViews are looked up once and cached in the holder through setTag.
        if (convertView == null) {
            replyHolder = new PostReplyHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            DisplayMetrics dm = new DisplayMetrics();
            TApp.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            convertView = layoutInflater.inflate(R.layout.adapter_user_bbs_event, null, false);
            replyHolder.title = (TextView) convertView.findViewById(R.id.title);
            replyHolder.text = (TextView) convertView.findViewById(R.id.text);
            replyHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(replyHolder);
        } else {
            replyHolder = (PostReplyHolder)convertView.getTag();
        }
        PostReply curReply = getReply(position);
        String title = "";
        // Labelled "发贴" only when the post owner is the reply's own user and the TextUtil.isBlank check on the
        // reply text passes; every other row gets "回复". The post name is then appended to the
        // label.
        if(curReply.getPostOwner() == curReply.getUserId() && TextUtil.isBlank(curReply.getReplyText())) {
            title += "发贴：";
        } else {
            title += "回复：";
        }
        title = title + curReply.getPostName();
        replyHolder.title.setText(title);
        replyHolder.text.setText(curReply.getReplyText());
        // createTime is turned into a string before DateUtil formats it down to the minute, using
        // a year-month-day hour:minute pattern.
        String time = DateUtil.formatTimestamp(String.valueOf(curReply.getCreateTime()), "yyyy-MM-dd HH:mm");
        replyHolder.time.setText(time);
        return convertView;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    private static class PostReplyHolder {
        private TextView title;
        private TextView text;
        private TextView time;
    }
}
