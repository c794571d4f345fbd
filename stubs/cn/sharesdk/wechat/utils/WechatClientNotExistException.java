// Stand-in for the share and sign-in service's "chat client not installed" error (the vendor SDK is not served).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
