/*
 * Lists the available games, fetched once from "/game/games", and opens the tapped game in a
 * full-screen in-app browser. onCreate wires the list, the back button and the item listener
 * before it starts the load. The adapter is the only state shared between the load callback and
 * the tap handler.
 */
package cn.com.allevel.yilutongxing.userInterface.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Game;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;

import java.util.Arrays;

public class GameListActivity extends TActivity {
	private GameAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		
		listView=(ListView)findViewById(R.id.listView);
		adapter=new GameAdapter(this);
		listView.setAdapter(adapter);
		
		findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		adapter.setItemEventListener(new ItemEventListener() {
			@Override
			public void onItemEvent(View view, int position, int eventCode, Object obj) {
				Intent intent=new Intent(GameListActivity.this, WebBrowserActivity.class);
				Bundle bundle=new Bundle();
				// The logged-in user's id is added as a query parameter, so a game URL U becomes
				// U?userId= followed by the uid.
				String href=adapter.getGame(position).getUrl()+"?userId="+LoginManager.getUid();
				bundle.putString("web_url", href);
				// Asks the browser screen to open full screen.
				bundle.putBoolean("web_fullscreen", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		loadGames();
	}
	
	private void loadGames(){
		HttpAsyncTask task=new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/game/games", this);
		task.execute();
		task.setListener(new ResultCallback() {
			@Override
			public void onResult(int resultCode, String resultMessage, String resultData, Object obj) {
				// Replies other than 200 are dropped without telling the user.
				if(resultCode!=200){
					return;
				}
				Game[] games=JsonUtils.fromJson(resultData, Game[].class);
				// An empty or unparsable reply leaves the list as it was instead of clearing it.
				if(games!=null && games.length>0){
					adapter.setGames(Arrays.asList(games));
				}
			}
		});
	}
}
