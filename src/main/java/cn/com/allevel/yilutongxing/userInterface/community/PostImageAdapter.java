/*
 * Adapts the shared list of ImageCache entries to a grid of square tiles, each a quarter of the
 * screen width, followed by one add tile at the end. A tap on a tile's remove icon or on the add
 * tile is passed to the item event listener with event 1 or 0 and the tile position. The
 * listener's owner changes the list and redraws the grid. Images are shown from their local file
 * path through the image loader.
 */
package cn.com.allevel.yilutongxing.userInterface.community;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityPostActivity.ImageCache;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PostImageAdapter extends EventAdapter {
    private List<ImageCache> images;
    private LayoutInflater inflater;
    private int screenWidth;
    private Context context;
    private int padding;
    private int itemSize;
    private GridView gridView;

    public PostImageAdapter(Context context, GridView gridView) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        padding = DensityUtils.dpToPx(2.0F);
        // Four tiles fill one row, matching the grid height computed by CommunityPostActivity.
        itemSize = screenWidth / 4;
        this.gridView = gridView;
    }

    /**
     * Returns null for out-of-range positions, including the add tile at index size.
     */
    public ImageCache getImageCache(int index) {
        if (images != null) {
            if (index >= 0 && index < images.size()) {
                return images.get(index);
            }
        }

        return null;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to it show after notifyDataSetChanged.
     */
    public void setImages(List<ImageCache> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position for the add tile; with no list the grid shows only that tile.
        return images != null ? images.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return getImageCache(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;

        if (convertView == null) {
            // Only new cells are sized and padded; recycled ones keep that layout.
            convertView = inflater.inflate(R.layout.adapter_image_grid_item, null);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            ViewUtil.setLayoutSize(layout, itemSize, itemSize);
            layout.setPadding(padding, padding, padding, padding);
            holder = new ImageViewHolder();
            holder.pictureView = (ImageView) convertView.findViewById(R.id.ivPublishPicture);
            holder.removeView = (ImageView) convertView.findViewById(R.id.ivRemove);
            holder.addView = (ImageView) convertView.findViewById(R.id.ivAdd);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind, not only on creation, so a recycled cell reports its
        // current position.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemEventListener != null) {
                    itemEventListener.onItemEvent(view, position, 1, null);
                }
            }
        });

        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the last position, the add tile, raises the add event.
                if (itemEventListener != null && position == getCount() - 1) {
                    itemEventListener.onItemEvent(view, position, 0, null);
                }
            }
        });


        // The last position is always the add tile, with no image and no remove icon. An empty
        // uri cancels any load still pending for a reused cell and clears its picture.
        if (position == getCount() - 1) {
            holder.removeView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(null, holder.pictureView);
        } else {
            holder.removeView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            // Image tiles load the compressed temp file through a file uri.
            ImageLoader.getInstance().displayImage("file://" + getImageCache(position).path.toString(), holder.pictureView);
        }

        return convertView;
    }

    public class ImageViewHolder {
        public ImageView pictureView;
        public ImageView removeView;
        public ImageView addView;
    }
}
