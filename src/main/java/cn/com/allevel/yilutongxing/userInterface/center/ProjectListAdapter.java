/*
 * Binds projects to list rows that show a rounded cover, a name, a vote count, a capped progress
 * percentage and a vote button with a one-shot GIF. refreshProjects turns an ordered id list into
 * Project objects by looking each one up in ProjectCache, replaces or appends to the rows, then
 * notifies the list. getView reuses rows through ViewHolder, fills them with bindProject and wires
 * the vote button. When a vote call succeeds the row updates at once, and a non-200 answer later
 * triggers a redraw from the data.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.VoteNotifier;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 项目列表数据适配器
 */
public class ProjectListAdapter extends EventAdapter {
    private Context context;
    private List<Project> projects;
    /**
     * Shared by all rows: memory and disk caching, RGB_565 bitmaps, 10dp rounded corners,
     * power-of-two downsampling and EXIF orientation.
     */
    private DisplayImageOptions imageOptions;

    private static class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private ProgressBar progressBar;
        private TextView voteCountText; //已投票数
        private TextView progressText; //进度文本
        private ImageView voteButton; //投票按钮
        private GifImageView voteAnimView; //投票动画
        /**
         * Each row view gets its own drawable when the row is created, and it is replayed from
         * frame 0 on each vote.
         */
        private GifDrawable voteAnimDrawable;
    }

    public ProjectListAdapter(Context context) {
        this.context = context;
        projects = new ArrayList<>();
        imageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(10)))
                        .showImageOnLoading(null)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build();
    }

    /**
     * 设置项目数据
     *
     * @param project
     * @param holder
     */
    private void bindProject(Project project, ViewHolder holder) {
        // The vote button shows only for status 3901, and its icon reflects whether the current
        // user's vote count is above zero.
        if (project.getStatus() == 3901) {
            holder.voteButton.setVisibility(View.VISIBLE);
            if (project.getMyVoteCount() > 0) {
                holder.voteButton.setImageResource(R.drawable.ic_detail_tp_s);
            } else {
                holder.voteButton.setImageResource(R.drawable.ic_detail_tp);
            }
        } else {
            holder.voteButton.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(project.getCoverUrl(), holder.coverImage, imageOptions);

        // Progress is votes divided by the pass line as a whole percentage, truncated and capped
        // at 100. Example: 45 votes with a pass line of 60 gives 4500/60 = 75, and 90 votes gives
        // 150, shown as 100. A pass line of zero or less shows 100.
        int percent = 100;
        if (project.getPassLine() > 0) {
            percent = (int)(project.getVoteCount() * 100 / project.getPassLine());
            if (percent > 100) {
                percent = 100;
            }
        }
        holder.progressBar.setProgress(percent);
        holder.nameText.setText(project.getName());
        holder.voteCountText.setText(TextUtil.formatCount(project.getVoteCount()));
        holder.progressText.setText(String.valueOf(percent));
    }

    public Project getProject(int position) {
        return projects.get(position);
    }

    public void refreshProjects(List<Long> ids) {
        refreshProjects(ids, false);
    }

    public void refreshProjects(List<Long> ids, boolean isAppend) {
        // Replace mode clears every row. Append mode only drops a trailing row whose id is zero or
        // less before adding.
        if (isAppend == false)  {
            projects.clear();
        } else {
            if (projects.size() > 0 && projects.get(projects.size() - 1).getId() <= 0) {
                projects.remove(projects.size() - 1); //remove trailing item without a valid id
            }
        }

        // Ids with no cached project are skipped, and a null list adds nothing.
        // notifyDataSetChanged runs in every case.
        if (ids != null) {
            for (Long id : ids) {
                Project project = ProjectCache.getInstance().get(id);
                if (project != null) {
                    projects.add(project);
                }
            }
        }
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
        // Row ids are the project ids.
        return projects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater =  LayoutInflater.from(context);
            DisplayMetrics dm = new DisplayMetrics();
            TApp.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            convertView = inflater.inflate(R.layout.adapter_dream, null, false);
            holder.coverImage = (ImageView)convertView.findViewById(R.id.imageView);
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
            holder.voteCountText = (TextView)convertView.findViewById(R.id.voteCount);
            holder.progressText = (TextView)convertView.findViewById(R.id.progress);
            holder.voteButton = (ImageView)convertView.findViewById(R.id.vote);
            holder.voteAnimView = (GifImageView)convertView.findViewById(R.id.voteAnim);
            try {
                // Loaded from a raw resource for each new row, set to play once, and its view is
                // hidden when it finishes. If loading fails, the error is only printed.
                holder.voteAnimDrawable = new GifDrawable(context.getResources().openRawResource(R.raw.vote_anim));
                holder.voteAnimDrawable.setLoopCount(1);
                holder.voteAnimDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        holder.voteAnimView.setVisibility(View.INVISIBLE);
                    }
                });
                holder.voteAnimView.setImageDrawable(holder.voteAnimDrawable);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Project project = getProject(position);
        // Set on every bind, not only when the row is created, so a recycled row's button acts on
        // the project it now shows.
        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (project.getStatus() != 3901) {
                    return;
                }
                boolean voteResult = VoteNotifier.getInstance().vote(TApp.getInstance().getCurrentActivity(), project, new ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String message, String responseBody, Object extras) {
                        if (statusCode != 200) {
                            notifyDataSetChanged();
                        }
                    }
                });
                // When vote returns true, the row updates before the server answers: selected
                // icon, animation restarted from the first frame, and a rebind. A later non-200
                // callback calls notifyDataSetChanged, which redraws the rows from the project
                // data.
                if (voteResult) {
                    holder.voteButton.setImageResource(R.drawable.ic_detail_tp_s);
                    holder.voteAnimDrawable.seekTo(0);
                    holder.voteAnimDrawable.start();
                    holder.voteAnimView.setVisibility(View.VISIBLE);
                    bindProject(project, holder);
                }
            }
        });
        bindProject(project, holder);
        // Hides the animation view on every bind, so a reused row does not show a GIF started for
        // another project.
        holder.voteAnimView.setVisibility(View.INVISIBLE);
        return convertView;
    }
}
