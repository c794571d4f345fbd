/*
 * Runs one API call on a background thread and hands the parsed reply to a ResultCallback on the
 * main thread. A caller builds the task, adds parameters with addParam, then calls execute.
 * doInBackground adds token, visitor and version headers and passes everything to HttpRequest,
 * whose body text reaches onPostExecute. handleResponse reads code, msg and data from the JSON
 * body, stores any returned token and reacts to codes 201 and 210 before calling the listener.
 * AsyncTask lets an instance execute only once, so each call needs a new task.
 */
package cn.com.allevel.yilutongxing.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpRequest.HttpMethod;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.helper.AppUpdater;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * execute http request in another thread using HttpRequest
 *
 */
public class HttpAsyncTask extends AsyncTask {

    private static final String TAG = "cn.com.allevel.yilutongxing.http.HttpAsyncTask";

    private String url;
    private HttpMethod method;
    private Context context;

    private Map<String, String> params;
    private Map<String, String> headers;
    private ResultCallback listener = null;

    /**
     * Passed back unchanged to the listener so one callback can tell calls apart; the
     * three-argument constructor sets it to the boxed integer 0.
     */
    private Object userData;

    public HttpAsyncTask(HttpMethod method, ResultCallback listener, String url, Context context, Object userData) {
        this(method, listener, url, context, userData, true);
    }

    public HttpAsyncTask(HttpMethod method, ResultCallback listener, String url, Context context, Object userData, boolean prefixUrl) {
        super();
        this.method = method;
        this.listener = listener;
        this.userData = userData;
        this.context = context;
        // Relative paths get the API base prepended, while a url starting with "http" in any case
        // is kept as given. For example, "/user/login" becomes apiBase() + "/user/login".
        if (prefixUrl && !url.toLowerCase().startsWith("http")) {
            this.url = apiBase() + url;
        } else {
            this.url = url;
        }
        this.params = new HashMap<String, String>();
        this.headers = new HashMap<String, String>();
    }

    /** The API base: the system property "yltx.api.base", or the product server by default. */
    public static String apiBase() {
        return System.getProperty("yltx.api.base", "https://server.example/app_server");
    }

    /**
     * With no listener, the reply is fetched but handleResponse does nothing with it, not even
     * storing a returned token.
     */
    public HttpAsyncTask(HttpMethod method, String url, Context context) {
        this(method, null, url, context, 0);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // execute always passes an empty String array, so this cast holds; performRequest ignores
        // those values and uses the task's own maps.
        return performRequest((String[]) params);
    }

    protected String performRequest(String... params) {
        String respData = null;
        try {
            LogUtils.logDebug(TAG, "Base URL: " + url);
            for (String key : this.params.keySet()) {
                LogUtils.logDebug(TAG, "Param name: " + key + ", Param value: " + this.params.get(key));
            }

            // The token header is sent only while LoginManager has a user, and its value is the
            // one handleResponse saved from an earlier reply.
            if (LoginManager.getInstance().getUser() != null) {//logined
                headers.put("lyh_token", PreferenceHelper.getInstance().getString("token"));
            }

            // When no visitor key is stored, one is created and saved, so later requests reuse the
            // same value.
            if (PreferenceHelper.getInstance().getString("onlyOneKey") == null) {
                String vcode = TApp.getInstance().createVisitorCode();
                PreferenceHelper.getInstance().putString("onlyOneKey", vcode);
                this.headers.put("visitor_code", vcode);

            } else {
                this.headers.put("visitor_code", PreferenceHelper.getInstance().getString("onlyOneKey"));
            }

            PackageManager pm = TApp.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(TApp.getInstance().getPackageName(), 0);

            // api_version is sent as the text "9.1", and mobile_system is always "1".
            this.headers.put("api_version", String.valueOf(9.1));
            this.headers.put("mobile_system", "1");
            this.headers.put("app_version", pi.versionName);

            // The visitor key is sent a second time under the name visitorCode, and a blank stored
            // key is replaced here as well.
            if (TextUtil.isBlank(PreferenceHelper.getInstance().getString("onlyOneKey"))) {
                String vcode = TApp.getInstance().createVisitorCode();
                PreferenceHelper.getInstance().putString("onlyOneKey", vcode);
                this.headers.put("visitorCode", vcode);
            } else {
                this.headers.put("visitorCode", PreferenceHelper.getInstance().getString("onlyOneKey"));
            }

            HttpRequest httpRequest = new HttpRequest(url, this.params, this.headers, method, context);
            // This call blocks on the background thread. HttpRequest turns its own failures into a
            // serialized ErrorResult, so respData is null only when a step above throws, such as
            // the package lookup.
            respData = httpRequest.execute();
        } catch (Exception e) {
            LogUtils.logException(TAG, e.getMessage(), e);
            respData = null;
        }
        return respData;
    }


    public void execute() {
        // From Honeycomb on, executeOnExecutor with the thread pool lets several tasks run at once
        // instead of queueing serially.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            super.execute(new String[0]);
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Called from onPostExecute, so it runs on the main thread.
     */
    protected void handleResponse(String result) {
        super.onPostExecute(result);
        try {
            if (listener != null) {
                int ret = -1;
                String data = null;
                String msg = null;
                // A body that isn't a JSON object throws here, for example when the cast fails on
                // an array, and the error is handled in the catch.
                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();

                // Each key is optional: without code, ret stays -1, and without data, data stays
                // null.
                msg = jsonObject.has("msg") ? jsonObject.getString("msg") : null;

                if (jsonObject.has("code")) {
                    ret = jsonObject.getInt("code");
                    LogUtils.logDebug(TAG, "status code: " + ret);
                }

                if (jsonObject.has("data")) {
                    data = jsonObject.get("data").toString();
                }

                // A returned token replaces the stored one only when a listener is set, because
                // the whole parse sits under that check.
                if (jsonObject.has("token")) {
                    String token = jsonObject.get("token").toString();
                    PreferenceHelper.getInstance().putString("token", token);
                }

                // Code 201 carries the download address in data, and the update flag is set even
                // when res is null.
                if (ret == 201) {//下载地址获取
                    ResponseMap res = JsonUtils.fromJson(data, ResponseMap.class);
                    if (res != null) {
                        AppUpdater.getInstance().startUpdate(res.getAppDownLoadUrl(), TApp.getInstance().getCurrentActivity());
                    }
                    TApp.getInstance().setUpdateAvailable(true);
                } else if (ret == 210) {
                    // invalid token: log out and ask for login again
                    LoginManager.getInstance().logout();
                    LoginChecker.ensureLoggedIn(TApp.getInstance().getCurrentActivity());
                }

                // The listener runs after the 201 and 210 handling, so it sees the app state
                // already changed.
                listener.onResult(ret, msg, data, userData);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e.getMessage(), e);
            // Any parse failure is reported as code 0 with a fixed network-error message and empty
            // data.
            listener.onResult(0, "网络请求出错", "", userData);
        }
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, long value) {
        addParam(key, String.valueOf(value));
    }

    /**
     * A null key is ignored, and a repeated key overwrites the earlier value.
     */
    public void addParam(String key, String value) {
        if (key != null) {
            params.put(key, value);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }

    protected void reportProgress(Integer... value) {
        super.onProgressUpdate(value);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is the String returned by performRequest, which may be null.
        handleResponse((String) result);
    }
}
