// Stand-in for the share and third-party sign-in service (the vendor SDK is not served and needs real accounts).
// Test hooks: setAccount / setAnswer choose how each platform answers, SHARES records what was shared, reset().
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** How a platform answers sign-in and share: onComplete, onError or onCancel. */
    public static final int ANSWER_COMPLETE = 0;
    public static final int ANSWER_ERROR = 1;
    public static final int ANSWER_CANCEL = 2;

    /** Every ShareParams shared, in order; getPlatformName() tells where it went. */
    public static final List<Platform.ShareParams> SHARES =
            Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    private static final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
    private static final Map<String, Integer> answers = new HashMap<String, Integer>();

    /**
     * Sets the account a platform signs in as (the unionid is the user id). The defaults are
     * "&lt;name&gt;_user_1", "&lt;name&gt; user", an icon URL and "&lt;name&gt;_token_1".
     */
    public static synchronized void setAccount(String platformName, String userId, String userName,
                                               String userIcon, String token) {
        Map<String, String> account = new HashMap<String, String>();
        account.put("userID", userId);
        account.put("unionid", userId);
        account.put("nickname", userName);
        account.put("icon", userIcon);
        account.put("token", token);
        account.put("expiresTime", "7200000");
        accounts.put(platformName, account);
    }

    /** Makes a platform answer with ANSWER_COMPLETE (the default), ANSWER_ERROR or ANSWER_CANCEL. */
    public static synchronized void setAnswer(String platformName, int answer) {
        answers.put(platformName, answer);
    }

    /** Back to the default accounts and answers, and forgets the recorded shares. */
    public static synchronized void reset() {
        accounts.clear();
        answers.clear();
        SHARES.clear();
    }

    static synchronized Map<String, String> accountFor(String platformName) {
        if (!accounts.containsKey(platformName)) {
            String id = platformName.toLowerCase();
            setAccount(platformName, id + "_user_1", platformName + " user",
                    "http://127.0.0.1/icon/" + id + ".png", id + "_token_1");
        }
        return accounts.get(platformName);
    }

    static synchronized int answerFor(String platformName) {
        Integer answer = answers.get(platformName);
        return answer == null ? ANSWER_COMPLETE : answer;
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
