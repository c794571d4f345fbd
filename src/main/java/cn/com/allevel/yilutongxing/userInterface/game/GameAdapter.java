/*
 * Binds a list of games to rows that show a wide cover image, a name and a short text. Taps on the
 * cover or on the enter icon go to the listener inherited from EventAdapter. setGames replaces the
 * whole list and redraws it. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package cn.com.allevel.yilutongxing.userInterface.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.Game;
import cn.com.allevel.yilutongxing.userInterface.EventAdapter;
import cn.com.allevel.yilutongxing.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends EventAdapter {
	private Context context;
	private List<Game> games;
	
	public GameAdapter(Context context){
		this.context=context;
		this.games=new ArrayList<Game>();
	}
	
	public Game getGame(int position){
		return games.get(position);
	}
	
	/**
	 * Always clears first, so a null or empty list leaves the adapter empty. The elements are
	 * copied into the adapter's own list, so later changes to the caller's list do not show here.
	 */
	public void setGames(List<Game> list){
		this.games.clear();
		if(list!=null && list.size()>0){
			this.games.addAll(list);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return getGame(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay tied to a game across setGames calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_game_item, null);
			viewHolder.textView = (TextView) view.findViewById(R.id.gameText);
			viewHolder.nameView = (TextView) view.findViewById(R.id.gameName);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.gameImage);
			viewHolder.enterView = (ImageView) view.findViewById(R.id.gameEnter);
			
		    // The cover is sized once per new row to the full screen width and half that height;
		    // for example, a width of 1080 gives 1080 by 540.
		    int width=ViewUtil.getScreenWidth(context);
		    ViewUtil.setLayoutSize(viewHolder.imageView, width, width/2);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Game game = games.get(position);
		viewHolder.textView.setText(game.getSimpleText());
		viewHolder.nameView.setText(game.getName());
		ImageLoader.getInstance().displayImage(game.getCoverUrl(), viewHolder.imageView);
		// Listeners are set again on every bind so a recycled row reports its current position
		// rather than the one it was created for. Both taps send event code 0, so the receiver
		// cannot tell them apart, and without a listener the taps do nothing.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(itemEventListener!=null){
					itemEventListener.onItemEvent(view, position, 0, null);
				}
			}
		});
		viewHolder.enterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(itemEventListener!=null){
					itemEventListener.onItemEvent(view, position, 0, null);
				}
			}
		});
		
		return view;
	}
	
	
	public static class ViewHolder {
		TextView textView;
		ImageView imageView;
		ImageView enterView;
		TextView nameView;
	}
}
