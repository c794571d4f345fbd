/*
 * Lazily created singleton that restarts Baidu push binding after a delay, using the application
 * context and an API key read through PrefUtils under push_api_key. PushMessageReceiver calls it
 * on bind success, on bind failure and on incoming messages. The bind-success, stopped, message
 * and result hooks have empty bodies.
 */
package cn.com.allevel.yilutongxing.push;

import android.content.Context;
import android.os.Handler;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.util.PrefUtils;

import com.baidu.android.pushservice.PushManager;

import java.util.Observable;

public class PushService extends Observable implements ResultCallback {
	private static PushService instance = null;
	private int timeoutMs = 10 * 1000;
	private Context context;

	public static PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	private PushService() {
		context = TApp.getInstance();
	}

	public void startPushDelayed(int millis) {
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				String apiKey = (String) PrefUtils.getValue(context,"push_api_key");
				// 确认已经没有bind
				if (!PushBindPrefs.isBound(context.getApplicationContext())) {
					PushManager.startWork(context,
							0,
							apiKey);
				}
			}
		}, millis);
	}

	@Override
	public void onResult(int statusCode, String err, final String body, Object userObject) {
	}

	public void onStopped() {
	}

	public void onBindSucceeded() {
	}

	public void onMessageReceived(String body) {
	}

}
