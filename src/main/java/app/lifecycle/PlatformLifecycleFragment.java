/*
 * A framework Fragment that forwards its onDestroy, onDestroyView, onStart and onStop callbacks to
 * a single LifecycleListener, each time after the superclass call.
 */
package app.lifecycle;

import android.app.Fragment;

import app.guide.highlight.core.util.DebugLog;

public class PlatformLifecycleFragment extends Fragment {
  public void setListener(LifecycleListener listener) {
    this.listener = listener;
  }

  /**
   * Must be set through setListener before the first lifecycle callback arrives, because every
   * callback dereferences it without a null check.
   */
  LifecycleListener listener;

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.log("onDestroy: ");
    listener.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    listener.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    DebugLog.log("onStart: ");
    listener.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    listener.onStop();
  }
}
