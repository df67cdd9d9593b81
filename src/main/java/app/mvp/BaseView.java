/*
 * View callbacks: show or hide loading text, and show a message from a resource id.
 */
package app.mvp;

public interface BaseView {

    void showLoading(String content);

    void showMsg(int resId);

    void hideLoading();
}
