/*
 * Holds the signed-in user as an Observable singleton. login() starts a ShareSDK platform
 * authorization, whose success leads to handleOtherLogin, which posts the platform account to
 * "/signon/other". onResult then saves the returned User and notifies observers. The user JSON and
 * the uid live in "sp_name_for_account" and are cached in the user and uid fields, and isLoggedIn
 * needs both a phone number and a positive uid. Each outcome (LOGGED, failure as IDLE, LOGOUT)
 * reaches observers as a LoginMessage posted through a main-looper Handler.
 */
package cn.com.allevel.yilutongxing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.push.PushService;
import cn.com.allevel.yilutongxing.util.helper.AppStateManager;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;
import java.util.Observable;

public class LoginManager extends Observable implements ResultCallback {

    /**
     * The request tag given to HttpAsyncTask; it comes back as onResult's object and selects the
     * response branch.
     */
    private static final int CALL_LOGIN = 101;

    private static LoginManager instance;

    /**
     * login() sets this to LOGGING and notifyLoginFailed sets it back to IDLE; the field itself is
     * never set to LOGGED here.
     */
    private LoginState state = LoginState.IDLE;
    /**
     * The cached user. It is null when no account is stored or the stored JSON cannot be parsed.
     */
    private User user;
    /**
     * Zero or negative means not loaded yet; loadUid then reads the preference.
     */
    private long uid;
    private Handler handler;

    private LoginManager() {
        // Restores the saved account at construction; user may stay null here.
        user = JsonUtils.fromJson(
                TApp.getInstance().getSharedPreferences("sp_name_for_account", Context.MODE_PRIVATE)
                        .getString("lyh_account", ""),
                User.class);

        // Bound to the main looper, so notifyObservers runs on the UI thread whichever thread the
        // result arrives on. setChanged is required, or Observable skips the notification.
        handler = new Handler(TApp.getInstance().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setChanged();
                notifyObservers(msg.obj);
            }
        };
    }

    /**
     * Lazily created; the first call reads preferences, so TApp.getInstance() must already be
     * available.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }


    private void handleOtherLogin(Platform platform) {
        // 1003 微信, 1002 QQ, 1001 微博
        int pType;
        // Any platform other than Wechat or QQ is sent with code 1001.
        if (platform.getName().equalsIgnoreCase(Wechat.NAME)) {
            pType = 1003;
        } else if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
            pType = 1002;
        } else {
            pType = 1001;
        }
        // With this as the callback and CALL_LOGIN as the tag, the reply arrives in onResult's
        // CALL_LOGIN branch.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, this,
                "/signon/other", TApp.getInstance(), CALL_LOGIN);
        // This local User only gathers request fields and is not saved; the stored user comes from
        // the server reply.
        User user = new User();
        user.setPlatform(pType);
        // Wechat accounts are identified by the "unionid" entry of the platform database, all
        // others by their user id.
        if (platform.getName().equalsIgnoreCase(Wechat.NAME)) {
            user.setUID(platform.getDb().get("unionid"));
        } else {
            user.setUID(platform.getDb().getUserId());
        }

        user.setToken(platform.getDb().getToken());
        user.setExpire(platform.getDb().getExpiresTime());
        user.setAvatar(platform.getDb().getUserIcon());
        user.setGender(platform.getDb().getUserGender());
        user.setNickname(platform.getDb().getUserName());
        LogUtils.logInfo("得到登陆" + platform.getDb().getUserId());
        task.addParam("UID", user.getUID());
        task.addParam("platform", user.getPlatform());
        task.addParam("token", user.getToken());
        task.addParam("expire", user.getExpire());
        task.addParam("nickname", user.getNickname());
        task.addParam("avatar", user.getAvatar());
        // Gender is sent as 1 for "f", 0 for any other non-null value, and 2 when null.
        task.addParam("gender", (user.getGender() == null ? 2 : user.getGender().equals("f") ? 1 : 0));
        task.execute();
    }

    /**
     * Logged in means a stored user with a non-empty phone and a positive uid. A server user
     * without a phone therefore counts as not logged in, even after a successful login.
     */
    public static boolean isLoggedIn() {
        return getInstance().isAccountComplete();
    }

    public static long getUid() {
        return getInstance().loadUid();
    }

    private boolean isAccountComplete() {
        if (user != null && !TextUtils.isEmpty(user.getPhone())) {
            return loadUid() > 0;
        }
        return false;
    }

    /**
     * Reads "lyh_uid" only while the cached uid is not positive. After logout sets -1, the next
     * call re-reads the cleared preference and gets the default -1.
     */
    private long loadUid() {
        if (uid <= 0) {
            uid = TApp.getInstance().getSharedPreferences("sp_name_for_account", Context.MODE_PRIVATE)
                    .getLong("lyh_uid", -1);
        }
        return uid;
    }

    /**
     * 登陆返回的接口方法
     */
    @Override
    public void onResult(int statusCode, String msg, String result, Object object) {
        // Any non-200 status ends the login as a failure, before the request tag is looked at.
        if (statusCode != 200) {
            notifyLoginFailed();
            return;
        }

        // object carries the tag passed to HttpAsyncTask, parsed back to an int to pick the
        // branch.
        switch (Integer.parseInt(object.toString())) {

            case CALL_LOGIN:
                User user = JsonUtils.fromJson(result, User.class);
                if (user == null) {
                    notifyLoginFailed();
                    return;
                }
                // A negative status blocks the login: nothing is saved and it ends as a failure.
                if (user.getStatus() < 0) {
                    ToastUtil.getInstance().showToast(TApp.getInstance(), "账号异常，不允许登陆！");
                    notifyLoginFailed();
                    return;
                }

                // The user is saved before the LOGGED message is posted, so observers that call
                // getUser() or isLoggedIn() see the new account.
                getInstance().saveUser(user);
                //登陆成功，记录登录状态
                SharedPreferences pre = TApp.getInstance().getSharedPreferences("LoginOrGoIntoDirect", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putBoolean("isLogin", true);
                editor.apply();
                AppStateManager.getInstance().onUserLoggedIn();
                getInstance().onLoginFinished();
                LoginMessage message = new LoginMessage();
                message.state = LoginState.LOGGED;
                // Delivered through the handler, so observers get LOGGED on the main thread.
                Message handlerMsg = handler.obtainMessage();
                handlerMsg.obj = message;
                handler.sendMessage(handlerMsg);
                break;

        }
    }


    /**
     * Ends a failed or cancelled login: code 101 with state IDLE to the observers.
     */
    private void notifyLoginFailed() {
        LoginMessage message = new LoginMessage();
        message.code = 101;
        state = LoginState.IDLE;
        message.state = state;
        // Whatever thread calls this, the handler delivers the message to observers on the main
        // looper.
        Message handlerMsg = handler.obtainMessage();
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);
    }

    /**
     * 保存用户信息
     */
    public void saveUser(User user) {
        // A null user is ignored. Otherwise the in-memory user and uid are replaced and written to
        // preferences, and the id is also stored under "is_a_new_counter_variable" in the cookie
        // preferences.
        if (user != null) {
            this.user = user;
            this.uid = user.getId();
            saveToPrefs();
            PreferenceHelper.getInstance().putLong("is_a_new_counter_variable", user.getId());
        }
    }


    /**
     * 通过第三方平台登陆
     */
    public void login(Platform platform) {
        // A null platform returns without changing state or notifying observers.
        if (platform == null) {
            return;
        }
        state = LoginState.LOGGING;
        platform.removeAccount(true);// 下线删除授权信息，重新获取
        // Listener outcomes: onComplete continues with the server login, while onError and
        // onCancel end in notifyLoginFailed.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                platform.removeAccount(true);// 下线删除授权信息，重新获取
                notifyLoginFailed();

                if (throwable instanceof WechatClientNotExistException) {
                    // A Toast needs a Looper on the calling thread, so one is prepared and run
                    // here; Looper.loop does not return while that loop runs.
                    Looper.prepare();
                    Toast.makeText(TApp.getInstance(), "您未安装微信客户端，请使用其它登录方式", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                handleOtherLogin(platform);

            }

            @Override
            public void onCancel(Platform platform, int action) {
                notifyLoginFailed();
            }
        });
        // Starts the platform's authorization flow; results come back through the listener set
        // above.
        platform.showUser(null);

    }


    /**
     * 登陆结束
     */
    public void onLoginFinished() {


    }

    /**
     * 获取用户信息
     */
    public User getUser() {
        // Reloads from preferences only when nothing is cached; after logout this re-reads the
        // cleared account preferences.
        if (user == null) {
            user = JsonUtils.fromJson(
                    TApp.getInstance().getSharedPreferences("sp_name_for_account",
                            Context.MODE_PRIVATE).getString("lyh_account", ""),
                    User.class);
        }
        return user;
    }

    /**
     * 保存数据
     */
    public void saveToPrefs() {
        if (user == null) {
            return;
        }

        SharedPreferences pref = TApp.getInstance().getSharedPreferences("sp_name_for_account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Both the uid and the whole user as JSON are written with apply(), which updates the
        // in-memory preferences at once and writes to disk asynchronously.
        edit.putLong("lyh_uid", user.getId());
        edit.putString("lyh_account", JsonUtils.toJson(user));
        edit.apply();

    }


    /**
     * 退出登陆
     */
    public void logout() {
        // Push is stopped first. Then the fields and the stored account are cleared before
        // observers receive LOGOUT.
        PushService.getInstance().onStopped();
        uid = -1;
        user = null;
        // The token in the cookie preferences is overwritten with an empty string rather than
        // removed.
        PreferenceHelper.getInstance().clearValue("token");
        SharedPreferences preferences = TApp.getInstance().getSharedPreferences("sp_name_for_account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
        LoginMessage message = new LoginMessage();
        message.state = LoginState.LOGOUT;
        Message handlerMsg = handler.obtainMessage();
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);
        //清空登陆时间
        PreferenceHelper.getInstance().putLong("login_time", 0L);
        PreferenceHelper.getInstance().putLong("show_login_time", 0L);
    }


    /**
     * A non-static inner class, so each message holds a reference to its LoginManager. code is 101
     * on failure and 0 otherwise.
     */
    public class LoginMessage {
        public LoginState state;
        public int code;
    }

    /**
     * Observers of this class receive IDLE, LOGGED or LOGOUT; LOGGING only marks the state field
     * while a login runs.
     */
    public enum LoginState {
        IDLE, LOGGING, LOGGED, PASSWORD_ERROR, USER_ERROR, NET_ERROR, LOGOUT
    }
}
