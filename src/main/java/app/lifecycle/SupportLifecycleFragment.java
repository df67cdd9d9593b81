/*
 * Does the same forwarding as the framework variant, but on the AndroidX Fragment: onDestroy,
 * onDestroyView, onStart and onStop each call the superclass first and then the single
 * LifecycleListener.
 */
package app.lifecycle;

import androidx.fragment.app.Fragment;

import app.guide.highlight.core.util.DebugLog;

public class SupportLifecycleFragment extends Fragment {

  /**
   * Must be set before the first lifecycle callback, because none of the callbacks check it for
   * null.
   */
  LifecycleListener listener;

  public void setListener(LifecycleListener listener) {
    this.listener = listener;
  }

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
