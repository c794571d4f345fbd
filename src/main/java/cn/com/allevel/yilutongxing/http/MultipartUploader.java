/*
 * Uploads text fields and files as a multipart/form-data request and reports the result through
 * ResultCallback. As a Runnable it leaves the choice of thread to the caller: run blocks on the
 * network and calls the listener on that same thread, not on the main thread. run checks
 * connectivity and builds a per-call client the same way HttpRequest does. It then adds caller
 * headers and the login token, sends the request and reads msg, code and data from the JSON reply.
 * The offline and exception paths call the listener with code 0.
 */
package cn.com.allevel.yilutongxing.http;

import android.content.Context;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpRequest.HttpMethod;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.NetworkUtils;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MultipartUploader implements Runnable {

    private static final String TAG = "cn.com.allevel.yilutongxing.http.MultipartUploader";

    private ResultCallback listener = null;
    private Context context;
    private String url = null;
    private HttpMethod method = HttpMethod.POST;
    private Map<String, String> textParams = null;
    private Map<String, File> fileParams = null;
    private Map<String, String> headers = null;
    private Object userData;

    /**
     * Leaves every field unset, so a subclass must call init before run.
     */
    protected MultipartUploader() {
        //只供子类使用
    }

    public MultipartUploader(Context context, ResultCallback listener, String url, HttpMethod method, Map<String, String> textParams, Map<String, File> fileParams, Object userData) {
        this(context, listener, url, method, textParams, fileParams, userData, null);
    }

    public MultipartUploader(Context context, ResultCallback listener, String url, HttpMethod method, Map<String, String> textParams, Map<String, File> fileParams, Object userData, Map<String, String> headers) {
        super();
        init(context, listener, url, method, textParams, fileParams, userData, headers);

    }

    /**
     * Sends a POST with null userData and no extra headers.
     */
    public MultipartUploader(Context context, ResultCallback listener, String url, Map<String, String> textParams, Map<String, File> fileParams) {
        this(context, listener, url, textParams, fileParams, null);
    }

    /**
     * Sends a POST with no extra headers.
     */
    public MultipartUploader(Context context, ResultCallback listener, String url, Map<String, String> textParams, Map<String, File> fileParams, Object userData) {
        this(context, listener, url, HttpMethod.POST, textParams, fileParams, userData);
    }

    /**
     * Text values are trimmed and sent as UTF-8 string parts, then files follow as file parts. A
     * null text value throws at trim, and run's catch reports that as code 0.
     */
    private HttpUriRequest buildEntityRequest() {
        HttpUriRequest request = null;
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            String textBody = null;
            StringBody strBody = null;
            if (textParams != null) {
                for (String key : textParams.keySet()) {
                    textBody = textParams.get(key);
                    strBody = new StringBody(textBody.trim(), Charset.forName("UTF-8"));
                    reqEntity.addPart(key, strBody);

                }
            }

            FileBody fileBody = null;
            if (fileParams != null) {
                for (String key : fileParams.keySet()) {
                    // Each file becomes a FileBody carrying the file's name and the default
                    // content type.
                    fileBody = new FileBody(fileParams.get(key));
                    reqEntity.addPart(key, fileBody);
                }

            }

            // Only POST and PUT build a request. Any other method leaves request null, so the
            // first use of request in run throws and is reported as code 0.
            switch (method) {
                case POST:
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(reqEntity);
                    request = httppost;
                    break;
                case PUT:
                    HttpPut httpput = new HttpPut(url);
                    httpput.setEntity(reqEntity);
                    request = httpput;
                    break;
                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // StringBody throws this for an unknown charset, and the request then stays null.
            LogUtils.logError(TAG, e.getMessage());
        }
        return request;
    }

    /**
     * Used by the public constructors and by subclasses that start from the no-argument
     * constructor; the maps are kept by reference, not copied.
     */
    protected void init(Context context, ResultCallback listener, String url, HttpMethod method, Map<String, String> textParams, Map<String, File> fileParams, Object userData, Map<String, String> headers) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.method = method;
        this.textParams = textParams;
        this.fileParams = fileParams;
        this.userData = userData;
        this.headers = headers;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        BufferedReader in = null;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 30 s to connect and 30 s of silence while reading, as HttpRequest does.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            // Unlike HttpRequest, connectivity is always checked here, with the application object
            // as the Context.
            TApp app = TApp.getInstance();
            boolean netWorkState = NetworkUtils.isNetworkAvailable(app);
            if (!netWorkState) {
                if (!app.isNetworkDisconnected()) {
                    app.setNetworkDisconnected(true);
                }
                if (listener != null) {
                    // The offline path reports code 0 and empty data before any client exists, so
                    // the finally block has nothing to shut down.
                    listener.onResult(0, "网络已断开", "", userData);
                }
                return;
            } else {
                app.setNetworkDisconnected(false);
            }


            // Trust is set up as in HttpRequest: the store is empty, and TlsSocketFactory relies
            // on the system trust store.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry mSchemeRegistry = new SchemeRegistry();
            mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            mSchemeRegistry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, mSchemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParameters);


            HttpUriRequest request = buildEntityRequest();
            // Forces HTTP/1.1 on the client before the request is sent.
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }
            if (LoginManager.getInstance().getUser() != null) {//mine
                // addHeader does not replace existing headers, so a caller-supplied lyh_token is
                // sent alongside this one.
                request.addHeader("lyh_token", PreferenceHelper.getInstance().getString("token"));
            }
            LogUtils.logDebug(TAG, "executing request " + request.getRequestLine());
            HttpResponse response = httpClient.execute(request);

            in = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            String respData = sb.toString();
            LogUtils.logDebug(TAG, "response: " + respData);
            if (listener != null) {
                // Unlike HttpAsyncTask, msg, code and data are all required: a missing key throws
                // JSONException, and the catch reports code 0.
                JSONObject jsonObject = (JSONObject) new JSONTokener(respData).nextValue();

                String msg = jsonObject.getString("msg");
                int code = jsonObject.getInt("code");
                String data = jsonObject.get("data").toString();

                listener.onResult(code, msg, data, userData);
            }
        } catch (Exception e) {
            LogUtils.logException("HttpUploadAsync", e.getMessage(), e);
            if (listener != null) {
                // Any exception from building, sending or parsing is reported as code 0, with the
                // exception's localized message as msg and empty data.
                listener.onResult(0, e.getLocalizedMessage(), "", userData);
            }
        } finally {
            if (httpClient != null) {
                // Shutting down the manager closes the connection created for this upload.
                httpClient.getConnectionManager().shutdown();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.logError(TAG, e.getMessage());
                }
            }
        }
    }
}
