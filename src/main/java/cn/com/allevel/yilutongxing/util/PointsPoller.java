/*
 * Polls the server's /online/score endpoint once a minute on a Timer thread, while a second Timer
 * checks every second whether the app is still active and cancels both timers when it is not. Both
 * timers live in a lazily created singleton. The stop methods null out the timer fields, and
 * isPolling and isWatchdogRunning test exactly those fields.
 */
package cn.com.allevel.yilutongxing.util;

import android.content.Context;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PointsPoller
{

	private static PointsPoller instance;


	public static PointsPoller getInstance()
	{
		if (instance == null)
		{
			instance = new PointsPoller();
		}
		return instance;
	}

	public void requestScore(final Context context)
	{
		HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
				"/online/score", context);
		task.execute();
		task.setListener(new ResultCallback()
		{
			@Override
			public void onResult(int resultCode, String msg, String responseBody, Object data)
			{
				LogUtils.logInfo("逗留积分----====----====----" + msg);
			}
		});

	}

	private Timer            pollTimer;
	private TimerTask        pollTask;

	public synchronized void stopPolling()
	{
		if (pollTimer != null)
		{
			pollTimer.cancel();
			// Cancelling both the timer and the task, then clearing the fields, makes isPolling
			// report false. It also lets startPolling build a fresh Timer, because a cancelled
			// Timer cannot schedule again.
			pollTask.cancel();

			pollTimer = null;
			pollTask = null;
		}
	}

	public synchronized void startPolling(final Context context)
	{
			pollTimer = new Timer();
			pollTask = new TimerTask()
			{
				public void run()
				{
					requestScore(context);
				}
			};
			// The first request fires at once (delay 0), then every 60000 ms, on the Timer's
			// background thread rather than the UI thread.
			pollTimer.schedule(pollTask, 0, 60000);
	}

	public boolean isPolling()
	{
		return (pollTimer != null);
	}

	private Timer            watchdogTimer;
	private TimerTask        watchdogTask;

	// Stops both timers once the app is no longer active
	public synchronized void startWatchdog()
	{
		watchdogTimer = new Timer();
		watchdogTask = new TimerTask()
		{
			public void run()
			{
				if (!TApp.getInstance().isAppActive())
				{
					stopPolling();
					stopWatchdog();
				}
			}
		};
		// Checks app activity once every 1000 ms, starting immediately.
		watchdogTimer.schedule(watchdogTask, 0, 1000);
	}

	public boolean isWatchdogRunning()
	{
		return (watchdogTimer != null);
	}

	public synchronized void stopWatchdog()
	{
		if (watchdogTimer != null)
		{
			watchdogTimer.cancel();
			watchdogTask.cancel();
			watchdogTimer = null;
			watchdogTask = null;
		}
	}

}
