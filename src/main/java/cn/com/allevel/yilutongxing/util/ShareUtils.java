/*
 * Shares app links, project pages, plain links and bitmaps through ShareSDK. shareAppLink and
 * shareItem first fetch share text and URLs from the server while a loading dialog shows, and then
 * pass them on; every path ends in shareToPlatform. shareToPlatform builds Platform.ShareParams on
 * a new thread, picks the target from a numeric platform code, and calls share. After a project
 * share starts, reportShareItem tells the server when a user is logged in.
 */
package cn.com.allevel.yilutongxing.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.Base;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * 分享app链接
     */
    public static void shareAppLink(final int platform) {
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/get/share/app/page", TApp.getInstance());
        task.execute();

        // The dialog is attached to the current activity and dismissed in the callback whatever
        // the status.
        final LoadingDialog dialog = LoadingDialog.create(TApp.getInstance().getCurrentActivity(), "正在获取链接！", true);
        dialog.show();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int statusCode, String msg, String result, Object object) {
                dialog.dismiss();
                // A non-200 status or unparsable JSON only closes the dialog; nothing is shared.
                if (statusCode == 200) {
                    ResponseMap model = JsonUtils.fromJson(result, ResponseMap.class);
                    if (model != null) {
                        // The launcher icon is passed as thumb, so shareToPlatform uses it as the
                        // image data.
                        Bitmap thumb = BitmapFactory.decodeResource(TApp.getInstance().getCurrentActivity().getResources(), R.drawable.ic_launcher);
                        String path = PreferenceHelper.getInstance().getString("app_tubiao");
                        shareLinkWithBitmap(model.getShareUrl(), "益路同行", model.getText(), path, thumb, platform);
                    }
                }
            }
        });
    }

    /**
     * With text and url both null, shareToPlatform turns this into an image-only share with empty
     * text.
     */
    public static void shareBitmap(Bitmap bitmap, int platform) {
        shareLinkWithBitmap(null, null, null, null, bitmap, platform);
    }

    /**
     * 分享项目
     */
    public static void shareItem(final Project item, final int platform) {

        // A null project returns before any request is sent or any dialog shown.
        if (item == null) {
            return;
        }

        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/get/share/item/page", TApp.getInstance());
        task.addParam("itemId", item.getId());
        task.execute();


        final LoadingDialog dialog = LoadingDialog.create(TApp.getInstance().getCurrentActivity(), "正在获取链接！", true);
        dialog.show();

        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int statusCode, String msg, String result, Object object) {
                dialog.dismiss();
                if (statusCode == 200) {
                    ResponseMap model = JsonUtils.fromJson(result, ResponseMap.class);
                    if (model != null) {
                        // Gson writes itemId, itemName and isShare (true) into the JSON that is
                        // appended after "params=" in the mini-program path.
                        MParam param = new MParam();
                        param.setItemId(item.getId());
                        param.setItemName(item.getName());
                        String title = item.getName();
                        // The server title replaces the project name only when it is non-empty.
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            title = model.getTitle();
                        }
                        // thumb is null, so the cover URL is the image source; wxPath matters only
                        // for platform 1003.
                        shareToPlatform(model.getShareItemUrl(), title, model.getText(), item.getCoverUrl(), null, platform, "pages/itemDetails/index?params=" + JsonUtils.toJson(param));
                        // Reported as soon as the share thread starts, not after the platform
                        // confirms success. Passing 0 as the dynamic id makes the report send
                        // itemId.
                        reportShareItem(item.getId(), 0, platform);
                    }
                }
            }
        });
    }

    public static void shareLink(String url, String title, String content, String imagePath, int platform) {
        shareLinkWithBitmap(url, title, content, imagePath, null, platform);
    }

    public static void shareLinkWithBitmap(final String url, final String title, final String text,
                                           final String imagePath, final Bitmap thumb, final int platform) {
        shareToPlatform(url, title, text, imagePath, thumb, platform, null);
    }

    public static void shareToPlatform(final String url, final String title, final String text,
                                       final String imagePath, final Bitmap thumb, final int platform, final String wxPath) {
        // All ShareSDK work runs on a fresh thread, and the success toast is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(text);
                // QZone is the default target, so any code outside 1001–1005 shares there without
                // platform-specific settings.
                String pName = QZone.NAME;
                Platform mp = ShareSDK.getPlatform(pName);
                sp.setTitle(title);
                // Image source priority: the thumb bitmap first, then imagePath (a URL when it
                // starts with "http", case-insensitive, otherwise a local path), then the launcher
                // icon.
                if (thumb != null) {
                    sp.setImageData(thumb);
                } else if (imagePath != null) {
                    if (imagePath.toLowerCase().startsWith("http")) {
                        sp.setImageUrl(imagePath);
                    } else {
                        sp.setImagePath(imagePath);
                    }
                } else {
                    // This fallback reads resources from the current activity, so an activity must
                    // be current.
                    Bitmap bitmap = BitmapFactory.decodeResource(TApp.getInstance().getCurrentActivity().getResources(), R.drawable.ic_launcher);
                    sp.setImageData(bitmap);
                }
                // url serves as both the link and the title link; it is null for pure image
                // shares.
                sp.setUrl(url);
                sp.setTitleUrl(url);
                // 1001 微博, 1002 QQ, 1003 微信, 1004 QQ空间, 1005 朋友圈
                switch (platform) {
                    case 1001:
                        // Weibo gets the url appended to the text; for example, text "A" and url
                        // "B" give "AB".
                        sp.setText(text + url);
                        pName = SinaWeibo.NAME;
                        mp = ShareSDK.getPlatform(pName);
                        break;
                    case 1002:
                        pName = QQ.NAME;
                        mp = ShareSDK.getPlatform(pName);
                        break;
                    case 1003:
                        // A non-empty wxPath sends a mini-program card; otherwise Wechat gets a
                        // web page.
                        if (!TextUtils.isEmpty(wxPath)) {
                            sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
                            sp.setWxPath(wxPath);
                            sp.setWxUserName("YOUR_WX_MINIPROGRAM_ID");
                        } else {
                            sp.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        pName = Wechat.NAME;
                        mp = ShareSDK.getPlatform(pName);
                        break;
                    case 1004:
                        sp.setSite("益路同行");
                        pName = QZone.NAME;
                        mp = ShareSDK.getPlatform(pName);
                        break;
                    case 1005:
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        pName = WechatMoments.NAME;
                        mp = ShareSDK.getPlatform(pName);
                        break;
                    default:
                        break;
                }
                // An image-only share applies only when both text and url are null and the share
                // type is not mini-program.
                if (text == null && url == null && sp.getShareType() != Platform.SHARE_WXMINIPROGRAM) {
                    sp.setShareType(Platform.SHARE_IMAGE);
                    sp.setText("");
                }
                // For platforms other than Wechat (1003) and Moments (1005), in-memory image data
                // is also written as an 80-quality JPEG to a temp cache file, and that path is set
                // as well.
                if (sp.getImageData() != null && platform != 1003 && platform != 1005) {
                    // The current millisecond time keeps each temp key distinct between calls.
                    String imgPath = CacheFileUtils.getTempFilePath("share" + System.currentTimeMillis());
                    Bitmap b = sp.getImageData();
                    File imageFile = new File(imgPath);
                    // If the file cannot be opened, no image path is set and the share goes on
                    // with the image data alone.
                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        sp.setImagePath(imgPath);
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Errors are only printed and cancels are ignored; only success gives the user
                // feedback.
                mp.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        // With no current activity the success toast is skipped.
                        Activity mActivity = TApp.getInstance().getCurrentActivity();

                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TApp.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                // share is called on this background thread; the outcome arrives through the
                // listener above.
                mp.share(sp);
            }
        }).start();
    }

    /**
     * The payload for the Wechat mini-program path; nothing in ShareUtils changes isShare from its
     * default of true.
     */
    private static class MParam extends Base {

        private long itemId;
        private String itemName;
        private boolean isShare = true;

        public long getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean isShare() {
            return isShare;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setShare(boolean share) {
            isShare = share;
        }
    }

    /**
     * Skipped when no user is logged in; the reply is only passed to LogUtils.logInfo.
     */
    private static void reportShareItem(long itemId, long itemDynamicId, int platform) {
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/share/item/call", TApp.getInstance());
        // A positive dynamic id is sent instead of itemId. shareItem passes 0, so its reports
        // always carry itemId.
        if (itemDynamicId > 0) {
            task.addParam("itemDynamicId", itemDynamicId);
        } else {
            task.addParam("itemId", itemId);
        }
        task.addParam("platform", platform);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int statusCode, String msg, String result, Object object) {
                LogUtils.logInfo("分享成功后的调用>>>>>>>>>>>" + msg);
            }
        });
    }

}
