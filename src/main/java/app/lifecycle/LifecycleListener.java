package app.lifecycle;

/**
 * Callbacks forwarded by a host fragment from its own lifecycle methods.
 */
public interface LifecycleListener {
  /**
   * Fragment 销毁时回调
   */
  void onDestroy();

  /**
   * Fragment 视图销毁时回调
   */
  void onDestroyView();

  /**
   * Fragment 启动时回调
   */
  void onStart();

  /**
   * Fragment 停止时回调
   */
  void onStop();

}
