/*
 * Drives the message tab: entries for comments, ads and forum messages each open their own screen.
 * Red dots on the comment and forum entries reflect counts stored in PreferenceHelper under
 * "get_new_comment_num" and "get_new_bbs_num", read on every resume. Opening either entry writes 0
 * to its stored count. onResume and onPause report the page's start and end to Baidu Mobile Stats
 * under the same page name.
 */
package cn.com.allevel.yilutongxing.userInterface.messege;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.messege.ad.ADListActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import com.baidu.mobstat.StatService;

public class MessageFragment extends TFragment implements View.OnClickListener {


    /**
     * Null until bindViews runs; onResume uses that null to tell whether the views still need
     * wiring.
     */
    private View commentRedDot;

    private View bbsRedDot;

    @Override
    protected void initViews() {

        // Views are wired only for a logged-in user. onResume touches the dots under the same
        // check, and wires the views first if the user logged in after this ran.
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        bindViews();
    }

    /**
     * Must run after the layout is inflated, because findView looks up views in it.
     */
    public void bindViews(){
        findView(R.id.ivMessagePlus).setOnClickListener(this);
        findView(R.id.llMessageCommentItem).setOnClickListener(this);
        commentRedDot = findView(R.id.vMessageCommentRedPoint);
        bbsRedDot = findView(R.id.vMessageBBSRedPoint);
        findView(R.id.llMessageADItem).setOnClickListener(this);
        findView(R.id.llMessageBBSItem).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMessagePlus:
                // The plus icon has a listener but starts no action.
                break;
            case R.id.llMessageCommentItem:
                // Writes 0 and hides the dot at once, so the dot stays off when onResume reads the
                // stored count on return.
                PreferenceHelper.getInstance().putLong("get_new_comment_num", 0L);
                commentRedDot.setVisibility(View.INVISIBLE);
                Intent commentIntent = new Intent(getActivity(), CommentListActivity.class);
                Bundle commentBundle = new Bundle();
                // Sends -2 as the "itemDynamicId" extra to the comment list.
                commentBundle.putInt("itemDynamicId", -2);
                commentIntent.putExtras(commentBundle);
                getActivity().startActivity(commentIntent);
                break;
            case R.id.llMessageADItem:
                Intent intent = new Intent(getActivity(), ADListActivity.class);
                startActivity(intent);
                break;
            case R.id.llMessageBBSItem:
                Intent bbsIntent = new Intent(getActivity(), WebBrowserActivity.class);
                Bundle bbsBundle = new Bundle();
                PreferenceHelper.getInstance().getString("token");
                bbsBundle.putString("web_url", "https://app-server.example/app_server/page/bbs/message");
                // Passes the "open_in_new_activity" flag to WebBrowserActivity together with the
                // page address.
                bbsBundle.putBoolean("open_in_new_activity", true);
                // The forum dot is not hidden here; onResume reads this 0 when the tab comes back
                // and hides it then.
                PreferenceHelper.getInstance().putLong("get_new_bbs_num", 0L);
                bbsIntent.putExtras(bbsBundle);
                startActivity(bbsIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so each visible stretch of the tab is recorded as
        // one page view.
        StatService.onPageEnd(getActivity(), "消息");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "消息");
        if (LoginManager.isLoggedIn()) {
            if (commentRedDot == null) {
                bindViews();
            }
            long newCommentCount = PreferenceHelper.getInstance().getLong("get_new_comment_num");
            long newBbsCount = PreferenceHelper.getInstance().getLong("get_new_bbs_num");
            // Any count above zero shows the dot: 2 shows it, 0 hides it.
            if (newCommentCount > 0) {
                commentRedDot.setVisibility(View.VISIBLE);
            } else {
                commentRedDot.setVisibility(View.INVISIBLE);
            }
            if (newBbsCount > 0) {
                bbsRedDot.setVisibility(View.VISIBLE);
            } else {
                bbsRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }
}
