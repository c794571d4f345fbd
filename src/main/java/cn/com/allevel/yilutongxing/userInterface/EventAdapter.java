/*
 * Base list adapter that holds one ItemEventListener, which subclasses can notify when a row
 * raises an event.
 */
package cn.com.allevel.yilutongxing.userInterface;

import android.widget.BaseAdapter;

public abstract class EventAdapter extends BaseAdapter {
  protected ItemEventListener itemEventListener;

  public void setItemEventListener(ItemEventListener listener) {
    itemEventListener = listener;
  }
}
