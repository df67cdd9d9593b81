/*
 * Lets a presenter tell its model to release resources when it is destroyed.
 */
package app.mvp;

public interface ModelLifecycle {
    void onDestroy();
}
