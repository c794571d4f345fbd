/*
 * Shows five fixed filter entries, built from the first five Project.itemType names, plus a list
 * of extra filters that starts empty, as rows of a list. Positions run through the fixed filters
 * first, then the extras. getView binds each row's name, icon and text colour to its DreamFilter.
 * A click toggles that filter's selection, repaints the row and reports the pipe-joined selected
 * names to itemEventListener. Selection lives on the DreamFilter objects themselves, so
 * getSelectedNames and the two mask methods always read the current state.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.DreamFilter;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends EventAdapter {

    private List<DreamFilter> filters;
    private List<DreamFilter> extraFilters;
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context;

        filters = new ArrayList<>();
        // Project.itemType needs at least five entries. This order fixes the bit positions in
        // getSelectedMask: itemType[0] is bit 0 and itemType[4] is bit 4.
        filters.add(new DreamFilter(Project.itemType[0], R.drawable.ic_whys_n, R.drawable.ic_whys_s));
        filters.add(new DreamFilter(Project.itemType[1], R.drawable.ic_fpjk_n, R.drawable.ic_fpjk_s));
        filters.add(new DreamFilter(Project.itemType[2], R.drawable.ic_sqfz_n, R.drawable.ic_sqfz_s));
        filters.add(new DreamFilter(Project.itemType[3], R.drawable.ic_hjbh_n, R.drawable.ic_hjbh_s));
        filters.add(new DreamFilter(Project.itemType[4], R.drawable.ic_qita_n, R.drawable.ic_qita_s));

        extraFilters = new ArrayList<>();
    }

    private void updateItemView(View itemView, DreamFilter data) {
        // Expects the ViewHolder tag that getView sets. The clicked view works here because the
        // listener is attached to the whole row.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        TextView nameView;
        Resources resources;
        int colorResId;
        // A selected filter gets its selected icon and green text; otherwise it gets the normal
        // icon and light gray text.
        if (data.isSelect()) {
            holder.icon.setImageResource(data.getSelectResId());
            nameView = holder.name;
            resources = context.getResources();
            colorResId = R.color.theme_green;
        } else {
            holder.icon.setImageResource(data.getResId());
            nameView = holder.name;
            resources = context.getResources();
            colorResId = R.color.text_light_gray;
        }
        nameView.setTextColor(resources.getColor(colorResId));
    }

    // Positions past the built-in filters index into the extra filters.
    public DreamFilter getFilter(int position) {
        // With five built-in filters, position 5 maps to extraFilters.get(0). Any position at or
        // past getCount() throws IndexOutOfBoundsException.
        if (position >= filters.size()) {
            return extraFilters.get(position - filters.size());
        } else {
            return filters.get(position);
        }
    }

    /**
     * Built-in names come first, then extra names, each in list order. A "|" is written only
     * between names. For example, selecting filters 0 and 3 gives "name0|name3", and no selection
     * gives an empty string.
     */
    public String getSelectedNames() {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).isSelect()) {
                if (result.length() > 0) {
                    result.append("|");
                }
                result.append(filters.get(i).getName());
            }
        }

        for (int i = 0; i < extraFilters.size(); i++) {
            if (extraFilters.get(i).isSelect()) {
                if (result.length() > 0) {
                    result.append("|");
                }
                result.append(extraFilters.get(i).getName());
            }
        }

        return result.toString();
    }

    // Bit i is set when filter i is selected.
    public int getSelectedMask() {
        int result = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).isSelect()) {
                // For example, filters 1 and 4 selected give 2 | 16 = 18.
                result |= (1 << i);
            }
        }
        return result;
    }

    // Bit i is set when extra filter i is selected.
    public int getExtraSelectedMask() {
        int result = 0;
        for (int i = 0; i < extraFilters.size(); i++) {
            if (extraFilters.get(i).isSelect()) {
                result |= (1 << i);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return filters.size() + extraFilters.size();
    }

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the extra list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the list view attaches the row itself.
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_filter, null, false);
            holder.icon = (ImageView) itemView.findViewById(R.id.filterIcon);
            holder.name = (TextView) itemView.findViewById(R.id.filterName);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Captured as final for the click listener. Each bind replaces the listener, so a recycled
        // row always toggles the filter it now shows.
        final DreamFilter filter = getFilter(position);
        holder.name.setText(filter.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Mutates the shared DreamFilter in the list, so the new state survives rebinding
                // and shows up in the masks.
                filter.setSelect(!filter.isSelect());
                updateItemView(clickedView, filter);
                if (itemEventListener != null) {
                    // Sends the row position, a fixed event code of 0, and the full selection
                    // string, not just this filter's name.
                    itemEventListener.onItemEvent(clickedView, position, 0, getSelectedNames());
                }
            }
        });

        // Paints the row's current selection state on every bind, since a recycled view may still
        // show another filter's state.
        updateItemView(itemView, filter);
        return itemView;
    }

    /**
     * Caches the row's views in the tag so rebinding skips findViewById.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView name;
    }

}
