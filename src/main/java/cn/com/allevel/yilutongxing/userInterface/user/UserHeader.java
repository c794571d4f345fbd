/*
 * Profile header shown above the user page's list: avatar, background, nickname, signature, rank,
 * experience, score and follow and fan counts, plus two tabs choosing between projects (type 1)
 * and forum posts (type 2). setUser fills the views and decides the owner-only parts by comparing
 * the user id with LoginManager.getUid(). Tab clicks update type, restyle the tabs and report to
 * the listener set through setOnViewClickListener, whose owner reads getType() to swap content.
 * The follow button changes the relationship locally first and then posts it, and the follow and
 * fan counts open FriendsActivity for this user.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Rank;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.friends.FriendsActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.ProfileActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UserHeader extends RelativeLayout implements View.OnClickListener {
    /**
     * Selected tab: 1 highlights the project tab, and any other value highlights the forum tab in
     * updateTabStyle.
     */
    private int type = 1;
    private TextView projectTab,bbsTab,addAttentionButton,attentionCountView,fansCountView,nicknameView, introduceView, scoreView,expView, rankView;
    private ItemEventListener viewClickListener;
    /**
     * Null until setUser. The click handlers check for null, but updateAttentionButton and
     * refreshOwnerView read it directly, so they only run from setUser or afterwards.
     */
    private User user;
    private ImageView avatarView,backgroundView;
    private View scoreLayout,fansRedDot;

    public UserHeader(Context context) {
        super(context);
        initView(context);
    }

    public UserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All constructors end here: inflates view_user_header into this layout, caches the child
     * views and registers this header as the click handler for the follow button, both count
     * areas, the exp area and both tabs.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_user_header, this);
        attentionCountView = (TextView)findViewById(R.id.tvAttentionCount);
        fansCountView = (TextView)findViewById(R.id.tvFansCount);
        introduceView = (TextView)findViewById(R.id.tvUserIntroduce);
        nicknameView = (TextView)findViewById(R.id.tvUserName);
        expView = (TextView)findViewById(R.id.exp);
        rankView = (TextView)findViewById(R.id.tvUserRank);
        projectTab = (TextView)findViewById(R.id.titleProject);
        bbsTab = (TextView)findViewById(R.id.titleBBS);
        scoreView = (TextView) findViewById(R.id.tvScore);
        scoreLayout = findViewById(R.id.scoreLayout);
        fansRedDot = findViewById(R.id.fansRedDot);

        addAttentionButton = (TextView)findViewById(R.id.tvAddAttention);
        addAttentionButton.setOnClickListener(this);
        findViewById(R.id.llUserAttentions).setOnClickListener(this);
        findViewById(R.id.llUserFans).setOnClickListener(this);
        findViewById(R.id.expLayout).setOnClickListener(this);

        avatarView = (ImageView)findViewById(R.id.ivUserAvatar);
        backgroundView = (ImageView)findViewById(R.id.userBackground);
        bbsTab.setOnClickListener(this);
        projectTab.setOnClickListener(this);
    }

    /**
     * The selected tab gets 18sp dark text and the other 16sp light gray text.
     */
    private void updateTabStyle(){
        if(type==1){
            projectTab.setTextSize(18);
            projectTab.setTextColor(getResources().getColor(R.color.dark_gray_for_word));
            bbsTab.setTextSize(16);
            bbsTab.setTextColor(getResources().getColor(R.color.text_light_gray));
        }else{
            projectTab.setTextSize(16);
            projectTab.setTextColor(getResources().getColor(R.color.text_light_gray));
            bbsTab.setTextSize(18);
            bbsTab.setTextColor(getResources().getColor(R.color.dark_gray_for_word));
        }
    }

    /**
     * isLike values 1 and 3 both count as already following and show the cancel style; any other
     * value shows the add style.
     */
    private void updateAttentionButton() {
        if (user.getIsLike() == 1
                || user.getIsLike() == 3) {
            addAttentionButton.setText(R.string.cancel_attention);
            addAttentionButton.setTextColor(getResources().getColor(R.color.white));
            addAttentionButton.setBackgroundResource(R.drawable.circle_rect_white_frame);
        } else {
            addAttentionButton.setText(R.string.add_attention);
            addAttentionButton.setTextColor(getResources().getColor(R.color.theme_red));
            addAttentionButton.setBackgroundResource(R.drawable.circle_rect_red_frame);
        }
    }

    /**
     * On the logged-in user's own profile the follow button is hidden, the avatar opens
     * ProfileActivity, and the score area is shown and opens the score web page with u_id set to
     * this user's id. The fans red dot is shown when the stored get_new_fans_num is above zero;
     * that early return keeps it visible, and every other path falls through and hides it.
     */
    public void refreshOwnerView() {
        if (user.getId() == LoginManager.getUid()) {
            addAttentionButton.setVisibility(GONE);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    getContext().startActivity(intent);
                }
            });
            scoreLayout.setVisibility(VISIBLE);
            scoreLayout.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                                                   Bundle bundle = new Bundle();
                                                   bundle.putString("web_url", "https://server.example/app_server/page/my/score?u_id=" + user.getId());
                                                   bundle.putBoolean("open_in_new_activity", true);
                                                   bundle.putString("web_title", "我的能量");
                                                   bundle.putBoolean("web_show_divider", false);
                                                   bundle.putInt("web_bg_color",getResources().getColor(R.color.user_page));
                                                   intent.putExtras(bundle);
                                                   getContext().startActivity(intent);
                                               }
            });
            long count = PreferenceHelper.getInstance().getLong("get_new_fans_num");
            if (count > 0) {
                fansRedDot.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            addAttentionButton.setVisibility(VISIBLE);
            scoreLayout.setVisibility(GONE);
        }
        fansRedDot.setVisibility(GONE);
    }

    /**
     * Updates the button before sending: isLike becomes 1 when following and 0 otherwise, so an
     * earlier 3 also ends as 0 after a cancel. The server response is not used.
     */
    public void changeAttention(long userId, final int isLike, Context context) {
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/like/friend", context);
        if (isLike == 1) {
            user.setIsLike(1);
        } else {
            user.setIsLike(0);
        }
        updateAttentionButton();
        task.addParam("friendId", userId);
        // type carries the same value: 1 to follow, 0 to cancel.
        task.addParam("type", isLike);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String message, String data, Object extra) {

            }
        });
    }

    public int getType(){
        return type;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch(v.getId()){
            case R.id.titleProject:
                // A tab acts only when the choice changes, so tapping the current tab sends no
                // event; the event argument carries the new type.
                if (type != 1) {
                    type = 1;
                    updateTabStyle();
                    if (viewClickListener != null) {
                        viewClickListener.onItemEvent(v, 0, type, null);
                    }
                }
                return;
            case R.id.titleBBS:
                if (type != 2) {
                    type = 2;
                    updateTabStyle();
                    if (viewClickListener != null) {
                        viewClickListener.onItemEvent(v, 0, type, null);
                    }
                }
                return;
            case R.id.tvAddAttention:
                if (user != null) {
                    // Toggles on the current state: following (1 or 3) sends 0, and anything else
                    // sends 1.
                    if (user.getIsLike() == 1
                            || user.getIsLike() == 3) {
                        changeAttention(user.getId(), 0, getContext());
                    } else {
                        changeAttention(user.getId(), 1, getContext());
                    }
                }
                return;
            case R.id.setting:
                intent = new Intent(getContext(), SettingActivity.class);
                break;
            // The follow count opens FriendsActivity on page 0 and the fans count on page 1, both
            // for this user's id.
            case R.id.llUserAttentions:
                if (null != user) {
                    intent = new Intent(getContext(), FriendsActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("page", 0);
                    bundle.putLong("userId", user.getId());
                    intent.putExtras(bundle);
                } else {
                    return;
                }
                break;
            case R.id.llUserFans:
                if (null != user) {
                    intent = new Intent(getContext(), FriendsActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("page", 1);
                    bundle.putLong("userId", user.getId());
                    intent.putExtras(bundle);
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only from cases that assigned an intent; every other case returns above.
        getContext().startActivity(intent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnViewClickListener(ItemEventListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Restyles the tabs without notifying the listener, so the caller has to pick the matching
     * content itself.
     */
    public void setType(int type) {
        this.type = type;
        updateTabStyle();
    }

    /**
     * Needs a non-null user. Owner-only parts and the follow button are refreshed first. A missing
     * rank leaves the previous rank text, and a null avatar leaves both images as they were. The
     * avatar URL is loaded twice, into the avatar and the background, with different display
     * options.
     */
    public void setUser(User user) {
        this.user = user;
        refreshOwnerView();
        updateAttentionButton();
        attentionCountView.setText(String.valueOf(user.getLikeCount()));
        fansCountView.setText(String.valueOf(user.getFansCount()));
        Rank rank = user.getRank();
        if (rank != null) {
            rankView.setText(rank.getTitle());
        }
        String avatar = user.getAvatar();
        String userName = user.getNickname();
        String content = user.getSignature();
        introduceView.setText(content);
        nicknameView.setText(userName);
        expView.setText(String.valueOf(user.getExp()));
        scoreView.setText(String.valueOf(user.getIntegralScore()));
        if(avatar!=null){
            ImageLoader.getInstance().displayImage(avatar, avatarView, TApp.getInstance().getAvatarDisplayOptions());
            ImageLoader.getInstance().displayImage(avatar, backgroundView, TApp.getInstance().getBackgroundOptions());
        }
    }
}
