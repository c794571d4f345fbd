/*
 * Backs a list of projects: setProjects fills or extends the in-memory list, and getView turns
 * each Project into a row. A row shows a cover image, the name, the formatted vote count, the
 * percentage of its pass line reached and the creation date. Covers load asynchronously through
 * the shared ImageLoader with options built once in the constructor. Rows are recycled through a
 * holder stored in the view's tag.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.helper.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends EventAdapter {

    private List<Project> projects;
    private Context context;

    private DisplayImageOptions imageOptions;

    public ProjectAdapter(Context context) {
        this.context = context;
        projects = new ArrayList<>();

        // Reused for every cover. Images are cached in memory and on disk and decoded as RGB_565.
        // Corners are rounded with a radius of 10dp converted to pixels, and IN_SAMPLE_POWER_OF_2
        // downsamples large images by powers of two.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(10.0F)))
                .showImageOnLoading(null)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    public Project getProject(int position) {
        return projects.get(position);
    }

    /**
     * When append is false, the old rows are cleared first. A null list adds nothing, and the view
     * is notified once either way.
     */
    public void setProjects(List<Project> projects, boolean append) {
        if(!append) this.projects.clear();
        if(projects != null) this.projects.addAll(projects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the project itself rather than its position, so it stays tied to the
        // same project when rows shift.
        return projects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectHolder projectHolder;
        if (convertView == null) {
            projectHolder = new ProjectHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            DisplayMetrics dm = new DisplayMetrics();
            TApp.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            convertView = layoutInflater.inflate(R.layout.adapter_user_dream, null, false);
            projectHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            projectHolder.name = (TextView) convertView.findViewById(R.id.name);
            projectHolder.voteCount = (TextView) convertView.findViewById(R.id.voteCount);
            projectHolder.progress = (TextView) convertView.findViewById(R.id.progress);
            projectHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(projectHolder);
        } else {
            projectHolder = (ProjectHolder)convertView.getTag();
        }
        Project curProject = getProject(position);
        ImageLoader.getInstance().displayImage(curProject.getCoverUrl(), projectHolder.imageView, imageOptions);
        // Percentage of the pass line reached, capped at 100
        int progress = 100;
        // A pass line of zero or below would divide by zero, so such projects show 100.
        // Multiplying by 100L keeps the arithmetic in long, so a large vote count cannot overflow.
        // For example, 37 votes against a pass line of 50 gives 3700/50 = 74; 1 of 3 truncates to
        // 33; 80 of 50 gives 160, which is capped to 100.
        if (curProject.getPassLine() > 0) {
            progress = (int)((curProject.getVoteCount() * 100L) / curProject.getPassLine());
            if (progress > 100) progress = 100;
        }
        projectHolder.name.setText(curProject.getName());
        projectHolder.voteCount.setText(TextUtil.formatCount(curProject.getVoteCount()));
        projectHolder.progress.setText(String.valueOf(progress));
        // The creation time is stringified and formatted to day precision only.
        projectHolder.date.setText(DateUtil.formatTimestamp(
                String.valueOf(curProject.getCreateTime()), "yyyy-MM-dd"));
        return convertView;
    }

    private static class ProjectHolder {
        private ImageView imageView;
        private TextView name;
        private TextView voteCount;
        private TextView progress;
        private TextView date;
    }
}
