/*
 * Hides the soft keyboard when a touch starts away from the listed edit fields, and registers the
 * activity with the application's activity list while it is alive. Subclasses return EditText ids
 * from hideSoftByEditViewIds and exempt views through filterViewByIds. With both left null,
 * touches pass straight through. Toast helpers are included for subclasses.
 */
package com.draralor.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.BaseApplication;
import app.util.BusUtils;

/**
 * 1.此类功能，自动关闭界面中的键盘模式：
 * 重写 hideSoftByEditViewIds() 返回离开编辑时需要隐藏键盘的EditText的ID
 * <p>
 * 2.重写 filterViewByIds() 返回点击时不触发隐藏键盘的View
 */
public class HideKeyboardActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * 默认不触发隐藏将键盘，getDispatchTouchEvent中忽略得View
     */
    public View[] filterViewByIds() {
        return null;
    }

    /**
     * 默认离开编辑，隐藏键盘
     *
     * @return 需要隐藏键盘的EditText的ID
     */
    public int[] hideSoftByEditViewIds() {
        return null;
    }


    /**
     * 当前焦点view的id在指定id中时，清除其焦点
     *
     * @param focusedView 当前焦点view
     * @param editTexts   EditText的ID
     */
    public void clearViewFocus(View focusedView, int... editTexts) {
        // Does nothing for a null view or an empty id list. Otherwise it clears focus on the first
        // matching id and stops.
        if (focusedView == null || editTexts == null || editTexts.length <= 0) {
            return;
        }

        for (int id : editTexts) {
            if (focusedView.getId() == id) {
                focusedView.clearFocus(); //去焦点
                return;
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a gesture is checked, so moves and lifts of the same touch never
        // trigger hiding again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //点击到不需隐藏将键盘的View上
            if (isTouchView(filterViewByIds(), ev)) {
                return super.dispatchTouchEvent(ev);
            }

            //默认离开编辑，隐藏键盘
            if (hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0) {
                return super.dispatchTouchEvent(ev);
            }

            //获得当前得焦点view 的 id，不是 EditText 则 忽略，这个主要是针对界面上有多个EditText的清况
            View v = getCurrentFocus();
            // Hiding happens only when the focused view is one of the listed EditTexts. With focus
            // anywhere else the keyboard is left alone.
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                BusUtils.hideKeyboard(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }

        }
        // Every path still hands the event to normal dispatch, so hiding the keyboard never
        // swallows the touch.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 是否触摸在指定view上面,对某个控件过滤
     *
     * @param views 要过滤的控件
     * @param ev    触摸事件
     * @return 是否触摸在其中一个控件上
     */
    public boolean isTouchView(View[] views, MotionEvent ev) {
        if (views == null || views.length == 0) {
            return false;
        }
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // The inequalities are strict, so a touch exactly on a view's edge does not count as
            // inside it.
            if (ev.getX() > x && ev.getX() < (x + view.getWidth())
                    && ev.getY() > y && ev.getY() < (y + view.getHeight())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断焦点是否是EditText
     *
     * @param v   当前焦点view
     * @param ids EditText的ID
     * @return 是否是指定的EditText
     */
    public boolean isFocusEditText(View v, int... ids) {
        if (v instanceof EditText) {
            EditText tempEdit = (EditText) v;
            for (int id : ids) {
                if (tempEdit.getId() == id) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void showMsg(int info) {
        showMsg(getString(info));
    }

    public void showMsg(String info) {
        // Null or empty text shows no toast, and so does a string resource that resolves to empty.
        if (!TextUtils.isEmpty(info))
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so the activity stays listed from creation
        // until destruction.
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);

    }
}
