/*
 * Base fragment that inflates its layout, hands it to initViews and, on resume, registers itself
 * as the hosting TActivity's current fragment so that it receives back presses. Fragment swaps go
 * through the TActivity when there is one and otherwise through the fragment manager directly;
 * child swaps use the child fragment manager. Subclasses call inflateLayout from onCreateView
 * before using findView.
 */
package cn.com.allevel.yilutongxing.userInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.allevel.yilutongxing.util.LogUtils;

public abstract class TFragment extends Fragment {

  protected String tag = TFragment.class.getName();
  /**
   * Set by the parent in replaceChildFragment to the parent's child fragment manager.
   */
  protected FragmentManager childFragmentManager = null;
  protected Context context = null;
  protected View rootView = null;
  /**
   * Subclasses that clear this never become the activity's currentFragment, so back presses bypass
   * them.
   */
  protected boolean registerOnResume = true;

  /**
   * Returns null until inflateLayout has set rootView. The cast is unchecked, so a wrong type
   * fails with ClassCastException where the result is assigned.
   */
  public <T extends View> T findView(int id) {
    if (rootView != null) {
      return (T) rootView.findViewById(id);
    }
    return null;
  }

  protected View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
    try {
      rootView = inflater.inflate(layout, container, false);

      context = this.getActivity();
      // Consumes every touch on the root, so taps do not reach views underneath this fragment's
      // layout.
      rootView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          return true;
        }
      });

      // Runs after rootView is set, so initViews can use findView.
      initViews();
    } catch (Exception e) {
      // If inflation or initViews throws, the error is logged and rootView is returned as it
      // stands, which is null when inflation itself failed.
      LogUtils.logException(tag, e.getMessage(), e);
    }

    return rootView;
  }

  protected abstract void initViews();

  public void replaceFragment(int layoutId, Fragment fragment, String tag) {
    // Unlike TActivity's three-argument overload, this default adds the swap to the back stack.
    replaceFragment(layoutId, fragment, tag, true);
  }

  public void replaceFragment(int layoutId, Fragment fragment, String tag, boolean addToStack) {
    // Through TActivity the default FADE transition applies; the direct path below sets no
    // transition.
    if (getActivity() instanceof TActivity) {
      ((TActivity) getActivity()).replaceFragment(layoutId, fragment, tag, addToStack);
    } else {
      try {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(layoutId, fragment);

        if (addToStack) {
          ft.addToBackStack(tag);
        }

        ft.commit();
      } catch (Exception e) {
        LogUtils.logException(this.tag, e.getMessage(), e);
      }
    }
  }

  public void replaceChildFragment(int layoutId, TFragment fragment, String tag, boolean addToStack) {
    try {
      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      // Hands the child manager to the new fragment before the commit.
      fragment.setChildFragmentManager(getChildFragmentManager());
      ft.replace(layoutId, fragment);

      if (addToStack) {
        ft.addToBackStack(tag);
      }

      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      ft.commit();
    } catch (Exception e) {
      LogUtils.logException(this.tag, e.getMessage(), e);
    }
  }

  public void setChildFragmentManager(FragmentManager childFragmentManager) {
    this.childFragmentManager = childFragmentManager;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-registering on every resume keeps currentFragment pointing at the TFragment that resumed
    // last, unless registerOnResume is cleared.
    registerToActivity();
  }

  /**
   * On a TActivity this calls backToApp directly, skipping onBackPressed so the press is not
   * routed back here; it does nothing when the fragment is detached.
   */
  public void goBack() {
    Activity activity = this.getActivity();
    if (activity != null) {
      if (activity instanceof TActivity) {
        ((TActivity) activity).backToApp();
      } else {
        activity.onBackPressed();
      }
    }
  }

  protected void registerToActivity() {
    if (registerOnResume) {
      FragmentActivity activity = this.getActivity();
      if (activity != null && activity instanceof TActivity) {
        ((TActivity) activity).setCurrentFragment(this);
      }
    }
  }
}
