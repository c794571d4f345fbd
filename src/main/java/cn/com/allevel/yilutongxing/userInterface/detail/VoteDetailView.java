/*
 * Shows a project's vote status and lets the user vote. The status covers the pass line, the vote
 * count, the days left, progress toward the pass line and the user's own votes. Every constructor
 * inflates the layout into the view itself, and setProject stores the project and redraws. Tapping
 * the vote icon hands the project to VoteNotifier, whose callback informs the VoteChangeListener,
 * redraws from the same project object and, on status 200, plays a short shrink animation.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.util.VoteNotifier;

/**
 * 项目详情的投票情况
 */
public class VoteDetailView extends RelativeLayout implements View.OnClickListener {

    private TextView passLineText;
    private TextView voteCountText;
    private TextView leftDaysText;
    private TextView myVoteCountText;
    private ProgressBar progressBar;
    private ImageView voteImage;
    private Project project;
    private VoteChangeListener voteChangeListener;

    public VoteDetailView(Context context) {
        super(context);
        initViews(context);
    }

    public VoteDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoteDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Does nothing until setProject has supplied a project.
     */
    private void updateView() {
        if (project == null) {
            return;
        }

        passLineText.setText(String.valueOf(project.getPassLine()));
        voteCountText.setText(String.valueOf(project.getVoteCount()));
        leftDaysText.setText(String.valueOf(project.getDayNum()));

        progressBar.setMax(project.getPassLine());
        // The vote count is cast to int before it is capped.
        int progress = (int) project.getVoteCount();
        // Progress is capped at the pass line, so a pass line of 100 with 150 votes fills the bar
        // at 100.
        progress = progress > project.getPassLine() ? project.getPassLine() : progress;
        progressBar.setProgress(progress);
        
        long myVoteCount = project.getMyVoteCount();
        // Zero or a negative count shows no number and the not-voted icon; any positive count
        // shows the number and the voted icon.
        if(myVoteCount <= 0){
        	myVoteCountText.setText("");
        	voteImage.setImageResource(R.drawable.ic_weitoupiao);
        }else{
        	myVoteCountText.setText(String.valueOf(myVoteCount));
        	voteImage.setImageResource(R.drawable.ic_yitoupiao);
        }
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_vote_detail, this);
        passLineText = (TextView) findViewById(R.id.passline);
        voteCountText = (TextView) findViewById(R.id.voteCount);
        leftDaysText = (TextView) findViewById(R.id.leftDays);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        voteImage = (ImageView) findViewById(R.id.vote);
        myVoteCountText = (TextView) findViewById(R.id.myVoteCount);
        
        // Only the vote icon gets this listener, and onClick acts only on its id.
        findViewById(R.id.vote).setOnClickListener(this);

    }

    private void playVoteAnimation() {
        Animation shrinkAnim = AnimationUtils.loadAnimation(getContext(), R.anim.vote_shrink_in);
        // The animation view is shown for the run and set back to INVISIBLE in onAnimationEnd, so
        // it keeps its layout space.
        final View voteAnimView = findViewById(R.id.voteAnim);
        voteAnimView.setVisibility(View.VISIBLE);
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voteAnimView.setVisibility(View.INVISIBLE);
            }
        });

        voteAnimView.startAnimation(shrinkAnim);
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.vote) {
            
            // Voting needs a project and an Activity context; otherwise the tap is ignored.
            if(project == null || !(getContext() instanceof Activity)){
                return;
            }
            
            VoteNotifier.getInstance().vote((Activity) getContext(), project, new ResultCallback() {
                
                @Override
                public void onResult(int status, String message, String result, Object extras) {
                    
                    // The listener call and the redraw run for any status; only status 200 adds
                    // the animation.
                    if(voteChangeListener != null){
                        voteChangeListener.onVoteChanged(project);
                    }
                    
                    updateView();
                    if(status ==200) playVoteAnimation();

                }
                
            });

        }

    }

    public void setOnVoteChangeListener(VoteChangeListener voteChangeListener) {
        this.voteChangeListener = voteChangeListener;
    }

    public interface VoteChangeListener {
        public void onVoteChanged(Project project);
    }

    public void setProject(Project project) {
        this.project = project;
        updateView();
    }
}
