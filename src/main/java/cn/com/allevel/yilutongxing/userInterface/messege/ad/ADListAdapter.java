/*
 * Keeps ads in its own list and renders each one as a row with a title and a text, reusing row
 * views through a view holder. Row taps go to the itemEventListener inherited from EventAdapter,
 * with the row's position and event 0. setAds replaces the whole list and notifies the ListView.
 */
package cn.com.allevel.yilutongxing.userInterface.messege.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.AD;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;

import java.util.ArrayList;
import java.util.List;

public class ADListAdapter extends EventAdapter {
    private Context context;
    /**
     * Owned by the adapter; setAds copies entries into it, so later changes to the caller's list
     * do not show here.
     */
    private List<AD> ads;

    public ADListAdapter(Context context) {
        this.context = context;
        ads = new ArrayList<>();
    }

    public AD getAd(int position) {
        return ads.get(position);
    }

    /**
     * Clears first, so null or an empty list empties the adapter: three ads followed by
     * setAds(null) leaves getCount at 0.
     */
    public void setAds(List<AD> ads) {
        this.ads.clear();
        if (ads != null && ads.size() > 0) {
            this.ads.addAll(ads);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int i) {
        return getAd(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the row id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; its holder is kept in the
        // view's tag for reuse.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_ad_item, null);
            viewHolder.contentView = view.findViewById(R.id.adContent);
            viewHolder.titleView = view.findViewById(R.id.adTitle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AD ad = ads.get(position);
        viewHolder.contentView.setText(ad.getText());
        viewHolder.titleView.setText(ad.getTitle());
        // The listener is set again on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        final int pos = position;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped until a listener has been set.
                if (itemEventListener != null) {
                    itemEventListener.onItemEvent(v, pos, 0, null);
                }
            }
        });
        return view;
    }

    public static class ViewHolder {
        TextView contentView;
        TextView titleView;
    }
}
