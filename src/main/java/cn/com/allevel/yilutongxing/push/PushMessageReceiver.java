/*
 * Receives callbacks from the Baidu Frontia push library and turns them into app state. A
 * successful bind sets the bound flag, stores the channel and user ids and notifies PushService,
 * and a failed bind asks PushService to retry after 3 seconds. Pass-through messages are forwarded
 * to PushService, and a successful unbind clears the flag; tag and notification-click callbacks do
 * nothing.
 */
package cn.com.allevel.yilutongxing.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.allevel.yilutongxing.util.LogUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	public static final String TAG = "PushMessageReceiver";

	@Override
	public void onBind(final Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		
		LogUtils.logTrace("push", "bind: userId = " + userId + "channelId = " + channelId);
		

		// Error code 0 means success. Any other value schedules a retry, which startPushDelayed
		// skips if the flag already reads as bound when the delay ends.
		if (errorCode == 0) {
			// 绑定成功
			PushBindPrefs.setBindFlag(context, true);
			// 成功绑定之后，保存userId与channelID到文件
			SharedPreferences prefer = context.getSharedPreferences("sp_name_for_account", Context.MODE_PRIVATE);
			// The ids go to the sp_name_for_account file, not to the default preferences that hold
			// the bind flag.
			SharedPreferences.Editor editor = prefer.edit();
			editor.putString("push_channel_id", channelId);
			editor.putString("push_user_id", userId);
			editor.commit();
			// 调用成功后的回调函数
			PushService.getInstance().onBindSucceeded();
		} else {
			// 绑定失败，延迟3秒后再次启动push service
			PushService.getInstance().startPushDelayed(3 * 1000);
		}

	}

	// 接收透传消息的函数。
	@Override
	public void onMessage(final Context context, String message,
			String customContentString) {
		LogUtils.logTrace("push", "message:" + message);


		PushService.getInstance().onMessageReceived(message);

	}

	// 接收通知点击的函数。
	@Override
	public void onNotificationClicked(final Context context, String title,
			String description, String customContentString) {
	}

	// setTags() 的回调函数。
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	// delTag()的回调函数
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	// listTags() 的回调函数
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	// unbind() 的回调函数
	@Override
	public void onUnbind(Context context, int errorCodeInt, String requestId) {
		if (errorCodeInt == 0) {
			// 解绑定成功
			PushBindPrefs.setBindFlag(context, false);
		}
	}
}
