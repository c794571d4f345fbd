/*
 * Shows the logged-in user's "mine" page: a profile header, a red dot for unread messages and a
 * menu of rows that open other screens. On each resume, if a user is logged in, the id comes from
 * LoginManager, the header is filled at once from the cached user, and loadUserInfo then posts
 * /user/info to refresh it. A successful reply for the user's own id is also saved back into
 * LoginManager, so the cached user stays current for later resumes and for the project list. All
 * menu rows share one onClick. It either builds an Intent and falls through to a single
 * startActivity, or handles the row itself and returns. The red dot is set again on every resume
 * from two stored counters.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.login.SecurityActivity;
import cn.com.allevel.yilutongxing.userInterface.messege.MessageActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.AboutActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.FeedBackActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;

/**
 * 展示用户基本信息的Fragment.
 */
public class MineFragment extends TFragment implements View.OnClickListener {

    /**
     * 用户界面.
     */
    private UserHeader userHeader;

    /**
     * 消息提示的小红点.
     */
    private View messageRedDot;

    /**
     * 用户ID.
     */
    private long userId = -1L;

    /**
     * 展示登出确认框的Dialog.
     */
    private void showLogoutDialog() {
        // Only the positive button is wired to logout; the negative button has no listener, so it
        // just closes the dialog and leaves the session as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("您是否要退出登录？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logout();
                    }
                }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 用户退出登录.
     */
    private void logout() {
        //清除数据
        PreferenceHelper.getInstance().putBoolean("is_had_updated_location", false);
        // Logout steps run in order: clear the location flag, end the LoginManager session, reset
        // the counter base to -1, then open AppActivity.
        LoginManager.getInstance().logout();
        PreferenceHelper.getInstance().putLong("is_a_new_counter_base", -1L);
        Intent intent = new Intent(getActivity(), AppActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        bindViews();
        // userId starts at -1 and only gets a real value in onResume, so this skips the request
        // until a logged-in id has been set.
        if (userId > 0L) {
            loadUserInfo();
        }
    }

    public void shareApp(int type) {
        ShareUtils.shareAppLink(type);
    }

    public void bindViews() {
        userHeader = (UserHeader) findView(R.id.userHeader);
        // The header is full width and a fixed 315dp tall, turned into pixels for the screen
        // density, so its height is the same on any device.
        userHeader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(315.0F)));
        messageRedDot = findView(R.id.messageRedDot);

        // The ten rows all share this fragment as their listener and are told apart by view id in
        // onClick.
        findView(R.id.collection).setOnClickListener(this);
        findView(R.id.myProjects).setOnClickListener(this);
        findView(R.id.message).setOnClickListener(this);
        findView(R.id.shareApp).setOnClickListener(this);
        findView(R.id.feedback).setOnClickListener(this);
        findView(R.id.terms).setOnClickListener(this);
        findView(R.id.aboutUs).setOnClickListener(this);
        findView(R.id.rule).setOnClickListener(this);
        findView(R.id.security).setOnClickListener(this);
        findView(R.id.logout).setOnClickListener(this);
    }


    /**
     * 加载用户信息.
     */
    public void loadUserInfo() {
        // The id is sent as otherUserId. The reply arrives later in the callback, which writes to
        // userHeader, so bindViews must have run before this is called.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/user/info", getActivity());
        task.addParam("otherUserId", userId);
        task.execute();
        task.setListener(new ResultCallback() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResult(int code, String message, String result, Object extra) {
                // A non-200 code or a body that does not parse leaves the header as it was, for
                // example still showing the cached user set in onResume.
                if (code != 200) {
                    return;
                }

                User user = JsonUtils.fromJson(result, User.class);
                if (user == null) {
                    return;
                }

                // The result is stored only when it is the logged-in user's own profile. Other
                // profiles update the header but never replace the session user.
                if (userId == LoginManager.getUid()) {
                    LoginManager.getInstance().saveUser(user);
                }
                userHeader.setUser(user);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // intent stays null for rows that return early. Only rows that break reach startActivity
        // at the end, so each break case must assign it.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.collection:
                // The collection row opens UserActivity with the caller's own id under "userId".
                // No "type" extra is set, so UserActivity uses its default of 1.
                intent = new Intent(getActivity(), UserActivity.class);
                Bundle userBundle = new Bundle();
                userBundle.putLong("userId", LoginManager.getUid());
                intent.putExtras(userBundle);
                break;
            case R.id.myProjects:
                //我的项目
                Intent projectsIntent = new Intent(getActivity(), MineProgramActivity.class);
                Bundle projectsBundle = new Bundle();
                projectsBundle.putLong("otherUserId", LoginManager.getUid());
                // The gender is passed along, but since otherUserId is the user's own id here,
                // MineProgramActivity takes its own-list branch and never reads it for the title.
                projectsBundle.putString("gender", LoginManager.getInstance().getUser().getGender());
                projectsIntent.putExtras(projectsBundle);
                getActivity().startActivity(projectsIntent);
                return;
            case R.id.message:
                Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(messageIntent);
                return;
            case R.id.shareApp:
                //分享平台
                final ShareDialog dialog = new ShareDialog(getActivity());
                // The share type the user picks in the dialog goes unchanged to shareAppLink
                // through shareApp.
                dialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        shareApp(type);
                    }
                });
                dialog.show();
                return;
            case R.id.feedback:
                //意见反馈
                intent = new Intent(getActivity(), FeedBackActivity.class);
                break;
            case R.id.terms:
                //使用条款
                intent = new Intent(getActivity(), WebBrowserActivity.class);
                Bundle termsBundle = new Bundle();
                // Terms and rules both reuse WebBrowserActivity and pass the page address and
                // title as extras under web_url and web_title.
                termsBundle.putString("web_url", "https://portal.example/app_server/page/use_terms");
                termsBundle.putString("web_title", "使用条款");
                intent.putExtras(termsBundle);
                break;
            case R.id.aboutUs:
                //关于我们
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            case R.id.rule:
                //平台规则
                intent = new Intent(getActivity(), WebBrowserActivity.class);
                Bundle ruleBundle = new Bundle();
                ruleBundle.putString("web_url", "https://portal.example/app_server/page/item_integ");
                // Unlike the terms row, this title comes from a string resource rather than a
                // literal.
                ruleBundle.putString("web_title", getString(R.string.platform_rule));
                intent.putExtras(ruleBundle);
                break;
            case R.id.security:
                //账号与安全
                intent = new Intent(getActivity(), SecurityActivity.class);
                break;
            case R.id.logout:
                 //退出登录
                showLogoutDialog();
                return;
            default:
                return;

    }
        // Reached only from the collection, feedback, terms, aboutUs, rule and security cases.
        startActivity(intent);
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_mine);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, userId and the header are left untouched and no request is made.
        if (LoginManager.isLoggedIn()) {
            userId = LoginManager.getUid();

            User user = LoginManager.getInstance().getUser();
            userHeader.setUser(user);
            loadUserInfo();

        }

        // The dot shows if either stored count is above zero, for example comments 0 and posts 2.
        // INVISIBLE rather than GONE keeps its layout space.
        if (PreferenceHelper.getInstance().getLong("get_new_comment_num") > 0L
                || PreferenceHelper.getInstance().getLong("get_new_bbs_num") > 0L) {
            messageRedDot.setVisibility(View.VISIBLE);
        } else {
            messageRedDot.setVisibility(View.INVISIBLE);
        }

    }
}
