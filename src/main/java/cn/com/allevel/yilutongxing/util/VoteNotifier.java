/*
 * Holds the user's oil balance in a lazily created singleton Observable and casts votes for a
 * Project. vote checks its preconditions and allows at most one attempt per second, using a
 * timestamp kept in preferences. It then spends 10,000 oil and raises the project's counts before
 * posting to /vote/item/v4. Later it either reports success to the caller's callback or rolls the
 * changes back.
 */
package cn.com.allevel.yilutongxing.util;

import android.app.Activity;

import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.VoteData;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.dialog.ResponseDialog;

import java.util.Observable;

/**
 * Observable that holds the user's oil. Observers are notified whenever it is set to
 * zero or more.
 */
public class VoteNotifier extends Observable
{

	private static VoteNotifier instance;
	private long                oil;

	public static VoteNotifier getInstance()
	{
		if (instance == null)
		{
			instance = new VoteNotifier();
		}
		return instance;
	}

	public void updateOil(long t)
	{
		oil = t;

		// Negative values are stored, but observers are not notified. setChanged must come before
		// notifyObservers, or Observable sends nothing.
		if (oil >= 0)
		{
			setChanged();
			notifyObservers();
		}
	}

	public boolean vote(final Activity activity,final Project project,final ResultCallback callback)
	{
		if (activity  == null || project == null)
		{
			return false;
		}

		// When ensureLoggedIn returns true, the vote is abandoned and false is returned.
		if (LoginChecker.ensureLoggedIn(activity))
		{
			return false;
		}
		
		if (project.getCanVote() != 1)
		{
			ToastUtil.getInstance().showToast(activity, "该创想不在活动期！");
			return false;
		}

		long voteInterval = PreferenceHelper.getInstance().getLong("vote_interval");
		// Example: if the last stored attempt was 400 ms ago, the difference is under 1000 and
		// this call is dropped. The timestamp is written only for attempts that pass.
		if (System.currentTimeMillis() - voteInterval < 1000)
		{
			return false;
		}
		PreferenceHelper.getInstance().putLong("vote_interval",
				System.currentTimeMillis());

		// Counts are raised optimistically and rolled back if the request fails
		updateOil(getOil() - 10000L);
		project.setMyVoteCount(project.getMyVoteCount() + 1);
		project.setVoteCount(project.getVoteCount() + 1);

		HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/vote/item/v4",
				activity);
		task.addParam("itemId", project.getId());
		task.execute();
		task.setListener(new ResultCallback()
		{

			@Override
			public void onResult(int resultCode, String msg, String responseBody, Object data)
			{
				// On success the caller's callback receives only the code 200, with null message
				// and body.
				if (resultCode == 200)
				{
					if (callback!= null)
					{
						callback.onResult(200, null, null, null);
					}
					VoteData resp = JsonUtils.fromJson(responseBody, VoteData.class);
					if (resp == null) return;
				}
				else
				{
					// Undoes the optimistic changes made before the request: both counts and the
					// 10,000 oil spent.
					project.setMyVoteCount(project.getMyVoteCount() - 1);
					project.setVoteCount(project.getVoteCount() - 1);
					updateOil(getOil() + 10000L);

					ToastUtil.getInstance().showToast(activity, msg);
					if (callback!= null)
					{
						callback.onResult(resultCode, msg, responseBody, data);
					}
					// Code 223 for a logged-in user carries a ResponseMap body, which is shown in
					// a ResponseDialog.
					if (LoginManager.isLoggedIn() && resultCode == 223)
					{
						ResponseMap refusal = JsonUtils.fromJson(responseBody, ResponseMap.class);
						if (refusal!=null){
							ResponseDialog dialog = new ResponseDialog(activity);
							dialog.setData(refusal);
							dialog.show();
						}
					}
				}
			}
		});
		// true only means the request was sent; the outcome arrives later through the callback.
		return true;
	}

	public long getOil()
	{
		return oil;
	}

}
