/*
 * Loads and shows a paged list of users tied to a user id from "/friend/list": pulling down
 * reloads from the start and pulling up fetches the next page. The hosting activity's intent must
 * supply "userId", and setType chooses the list kind before the fragment is added. onCreateView
 * builds the list, adapter and dialog, then starts the first load. Tapping a row opens that user's
 * screen, and row events post a like to "/like/friend". Both network callbacks share loadingDialog
 * and adapter.
 */
package cn.com.allevel.yilutongxing.userInterface.friends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserAdapter;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.Md5Util;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;

public class UsersFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    public PullToRefreshListView refreshListView;
    public UserAdapter adapter;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private View rootView;
    private Context context;
	private long userId;

    /**
     * List kind, sent as the "type" request parameter; the activity uses 0 and 1.
     */
    private int type;
    
    /**
     * Must be called before the fragment is added, because onCreateView starts loading with this
     * type. It is kept in the arguments, so a fragment re-created from saved state keeps it.
     */
    public void setType(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }
    
    /**
     * Posts the like with the given type and the id of the user at position. On a 200 reply it
     * shows the server's message, sets that user's like state to 3 and redraws the list. On any
     * other code it only closes the dialog. position must still point at the same user when the
     * reply arrives.
     */
    public void likeUser(int type, final int position){
        loadingDialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/like/friend", context);
        task.addParam("friendId", adapter.getUser(position).getId());
        task.addParam("type",type);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode,
                                 String resultMessage,
                                 String resultData,
                                 Object obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (resultCode != 200) {
                    return;
                }
                ToastUtil.getInstance().showToast(getActivity(),resultMessage);
                adapter.getUser(position).setIsLike(3);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadUsers(false);
	}
    
    /**
     * isDown true fetches the next page: start is the number of users already in the adapter, so
     * with 30 shown the request asks for start 30, count 30. isDown false reloads from start 0.
     * The flag is passed on to adapter.setUsers along with the reply.
     */
    public void loadUsers(final boolean isDown){
        // During a pull gesture the list shows its own refresh indicator, so the dialog is shown
        // only for loads not started by a pull.
        if(!refreshListView.isRefreshing()){
            loadingDialog.show();
        }
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/friend/list", context);
        PackageInfo packageInfo = null;
        try {
            packageInfo = TApp.getInstance().getPackageManager()
                    .getPackageInfo(TApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to an empty version name if the package lookup fails, so a signature is still
        // built.
        String version = packageInfo != null ? packageInfo.versionName : "";
        String onlyOneKey = PreferenceHelper.getInstance().getString(
                "onlyOneKey");
        // The request signature is the MD5 of the stored "onlyOneKey" value, the listed user id,
        // the app version name and the literal 1, joined with "/".
        String sign = Md5Util.md5(onlyOneKey + "/" + userId + "/" + version + "/" + 1);

        task.addParam("sign", sign);
        // The listed user is the one named in the activity's intent, not necessarily the logged-in
        // user.
        task.addParam("otherUserId", userId);
        task.addParam("start", isDown?adapter.getCount():0);
        task.addParam("count", 30);
        task.addParam("type", type);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode,
                                 String resultMessage,
                                 String resultData,
                                 Object obj) {
                if (loadingDialog.isShowing() && loadingDialog != null) {
                    loadingDialog.cancel();
                }
				// Always ends the refresh, even on failure, so the pull indicator does not keep
				// spinning.
				refreshListView.onRefreshComplete();
                if (resultCode != 200) {
                    return;
                }
                User[] users = JsonUtils.fromJson(resultData, User[].class);
                // A reply that does not parse into a user array leaves the current list as it is.
                if (users == null) {
                    return;
                }
                adapter.setUsers(Arrays.asList(users), isDown);
            }
        });
    }
    
    @Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadUsers(true);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the type from the arguments so a fragment re-created by the system keeps its
		// list kind.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_user_list, null);
		loadingDialog = LoadingDialog.create(this.getActivity(),"加载中...");
		refreshListView=(PullToRefreshListView)rootView.findViewById(R.id.lvMineAttentionItem);
		listView=refreshListView.getRefreshableView();
		
        // The activity's intent must carry extras with "userId"; nothing here checks for null.
        userId=getActivity().getIntent().getExtras().getLong("userId");
		context = getActivity();
		// The adapter receives true only when the listed user is the logged-in one.
		if(userId==LoginManager.getUid()){
			adapter=new UserAdapter(context,true);
		}else{
			adapter = new UserAdapter(context,false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View view,
                                    int position,
                                    int eventCode,
                                    Object obj) {
                // Every item event sends a like with type 1, whatever its eventCode.
                likeUser(1,position);
            }
        });
		refreshListView.setOnRefreshListener(this);
		// The first load starts at offset 0 and shows the loading dialog.
		loadUsers(false);
		return rootView;
	}

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
    	Intent intent=new Intent(getActivity(), UserActivity.class);
    	Bundle bundle=new Bundle();
    	// Opens the profile of the tapped row's user by its id.
    	bundle.putLong("userId", adapter.getUser(position).getId());
    	intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Viewing the list resets the stored new-fans counter to 0 and records the current time
        // under "get_new_fans_data".
        PreferenceHelper.getInstance().putLong("get_new_fans_num", 0L);
        PreferenceHelper.getInstance().putLong("get_new_fans_data", System.currentTimeMillis());
    }
}
