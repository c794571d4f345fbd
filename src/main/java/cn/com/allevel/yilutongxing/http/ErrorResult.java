/*
 * Holds an error message and a code that defaults to -1.
 */
package cn.com.allevel.yilutongxing.http;

public class ErrorResult {

    private String msg;
    private int code = -1;

    public void setMessage(String message) {
        this.msg = message;
    }

}
