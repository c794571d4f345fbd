/*
 * Performs one blocking HTTP call with Apache HttpClient and returns the response body as one
 * string. execute first checks connectivity and records it on TApp. It then creates a fresh client
 * whose https scheme uses TlsSocketFactory, builds the request with buildRequest and adds the
 * headers. POST and PUT send the parameters as a UTF-8 form body, while GET and DELETE append them
 * to the URL. Exceptions are caught inside execute and come back as a serialized ErrorResult
 * instead of a server body.
 */
package cn.com.allevel.yilutongxing.http;

import android.content.Context;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {

    private static final String TAG = "cn.com.allevel.yilutongxing.http.HttpRequest";
    private String url = null;
    private Map<String, String> params = null;
    private Map<String, String> headers = null;
    private HttpMethod method = HttpMethod.POST;
    private Context context;

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public HttpRequest(String url, Map<String, String> params, Map<String, String> headers, HttpMethod method, Context context) {
        super();
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.method = method;
        this.context = context;
    }

    /**
     * A '?' is added unless the url already ends with one, and every pair is then prefixed with
     * '&'. For example, "/a" with {id=5} gives "/a?&id=5". Values are UTF-8 encoded but keys are
     * not, a null map leaves the url unchanged, and an empty map only adds the '?'.
     */
    private String appendQueryParams(String url, Map<String, String> params) {
        String p = url;
        if (params != null) {
            if (!p.endsWith("?")) {
                p += "?";
            }
            for (String key : params.keySet()) {
                try {
                    p += "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.logException(TAG, e.getMessage(), e);
                }
            }
        }
        return p;
    }

    private HttpUriRequest buildRequest() {
        HttpUriRequest request = null;
        LogUtils.logDebug(TAG, "getRequest");
        // The form entity is built for every method, but only POST and PUT attach it.
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                formparams.add(new BasicNameValuePair(key, this.params.get(key)));
            }
        }
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not occur in practice.
            throw new RuntimeException(e.getMessage(), e);
        }
        switch (method) {
            case POST:
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(entity);
                request = httppost;
                break;
            case PUT:
                HttpPut httpput = new HttpPut(url);
                httpput.setEntity(entity);
                request = httpput;
                break;
            case GET:
                // The url field itself is rewritten with the query string appended.
                url = appendQueryParams(url, params);
                HttpGet httpget = new HttpGet(url);
                request = httpget;
                break;
            case DELETE:
                url = appendQueryParams(url, params);
                HttpDelete httpdel = new HttpDelete(url);
                request = httpdel;
            default:
                break;
        }
        return request;
    }

    /**
     * Returns the body text, or a serialized ErrorResult when offline or when any step throws.
     */
    public String execute() {
        HttpClient httpClient = null;
        String respData = null;
        ErrorResult errorResult = new ErrorResult();
        BufferedReader in = null;

        try {
            // Connectivity is checked only when a Context was given; with a null context the
            // request goes straight to the network.
            if (this.context != null) {
                TApp app = TApp.getInstance();
                boolean netWorkState = NetworkUtils.isNetworkAvailable(context);
                if (!netWorkState) {
                    // The first request that finds no network marks the app offline, and the next
                    // request that finds one clears the flag.
                    if (!app.isNetworkDisconnected()) {
                        app.setNetworkDisconnected(true);
                    }
                    errorResult.setMessage("网络已断开");
                    respData = JsonUtils.toJson(errorResult);
                    return respData;
                } else {
                    app.setNetworkDisconnected(false);
                }
            }
            // Allows 30 000 ms to connect and 30 000 ms of silence between reads.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);


            // This is an empty store of the default type loaded with no stream; TlsSocketFactory
            // takes its trust from the system store instead.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            // Host names are matched against the certificate with the browser-compatible rules,
            // which accept wildcard names.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry mSchemeRegistry = new SchemeRegistry();
            mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            mSchemeRegistry.register(new Scheme("https", sf, 443));
            // A new connection manager and client are made for each call and shut down in finally,
            // so connections are not reused across calls.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, mSchemeRegistry);

            httpClient = new DefaultHttpClient(ccm, httpParameters);


            HttpUriRequest request = buildRequest();
            if (this.headers != null) {
                for (String key : this.headers.keySet()) {
                    // Every header in the map is added, and HttpAsyncTask supplies the token,
                    // visitor and version headers here.
                    request.addHeader(key, this.headers.get(key));
                }
            }
            HttpResponse response = httpClient.execute(request);

            in = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one line, read in
            // the platform default charset.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            respData = sb.toString();
            // Commas become newlines only in the log text, and respData is returned unchanged.
            LogUtils.logDebug(TAG, "Response is " + respData.replace(",", "\n") + ".");

        } catch (Exception e) {
            LogUtils.logException(TAG, e.getMessage(), e);
            // The exception's localized message becomes msg, so a timeout, for example, comes back
            // as its error text.
            errorResult.setMessage(e.getLocalizedMessage());
            respData = JsonUtils.toJson(errorResult);

        } finally {
            // When HttpClient instance is no longer needed, shut down the connection manager to ensure immediate deallocation of all system resources
            if (httpClient != null) {
                // Shutting down the manager closes its connections, and the reader is closed after
                // that.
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
        return respData;
    }
}
