/*
 * Receives a server reply as status code, message, data text and the caller's own userData.
 */
package cn.com.allevel.yilutongxing.http;

public interface ResultCallback {

    void onResult(int code, String msg, String result, Object userData);

}
