/*
 * Callback that receives an event from a list item: its view, its position, the kind of event and
 * the item's data.
 */
package cn.com.allevel.yilutongxing.userInterface;

import android.view.View;

public interface ItemEventListener {
  void onItemEvent(View view, int index, int type, Object item);
}
