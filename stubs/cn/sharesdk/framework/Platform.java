// Stand-in for the share and third-party sign-in service's platform (the vendor SDK is not served).
// It answers through the PlatformActionListener on the main looper, the way ShareSDK's test hooks set.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    public static final int ACTION_SHARE = 9;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * removeCookie is ignored here and only the stored account values are cleared, unlike
     * ShareSDK, which also clears the platform's cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (the account set in ShareSDK) and answers with its user info. */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR, null);
    }

    /**
     * Nothing is sent here: the params are tagged with the platform name, recorded in
     * ShareSDK.SHARES and answered on the main looper with an empty result map, unlike ShareSDK,
     * which passes them to the platform's own share flow.
     */
    public void share(ShareParams params) {
        params.platformName = name;
        ShareSDK.SHARES.add(params);
        answer(ACTION_SHARE, params);
    }

    private void answer(final int action, final ShareParams params) {
        final int outcome = ShareSDK.answerFor(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (outcome == ShareSDK.ANSWER_ERROR) {
                    l.onError(Platform.this, action, new Throwable("sign-in or share failed (stand-in)"));
                } else if (outcome == ShareSDK.ANSWER_CANCEL) {
                    l.onCancel(Platform.this, action);
                } else {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    if (params == null) {
                        db.putAll(ShareSDK.accountFor(name));
                        res.put("id", db.getUserId());
                        res.put("nickname", db.getUserName());
                        res.put("icon", db.getUserIcon());
                    }
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        private String text;
        private String title;
        private Bitmap imageData;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String titleUrl;
        private int shareType;
        private String wxPath;
        private String wxUserName;
        private String site;
        /** Set when shared: the platform it went to (for tests). */
        String platformName;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public String getWxPath() {
            return wxPath;
        }

        public void setWxUserName(String wxUserName) {
            this.wxUserName = wxUserName;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getPlatformName() {
            return platformName;
        }
    }
}
