/*
 * Shows and hides the soft keyboard for an activity through the InputMethodManager system service.
 * Every public method ends in either hideSoftInput(View, Activity) or showSoftInput, and each one
 * returns quietly on a null activity or view. The keyboard, page-change and limit methods are
 * aliases that add no behaviour beyond hiding or releasing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class BusUtils {

    /**
     * Both callers check the result for null before using it.
     */
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 隐藏当前焦点 view 的软键盘；没有焦点时用窗口的 decorView
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still names the window, so the
        // keyboard can be hidden anyway.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view, activity);
    }

    public static void hideSoftInput(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(View view, Activity activity) {
        hideSoftInput(view, activity);
    }

    /**
     * 让 view 取得焦点并弹出软键盘
     */
    public static void showSoftInput(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // Focusability is forced first so that requestFocus also takes effect on a view that was
        // not focusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 输入框取得焦点，光标移到末尾，弹出软键盘
     */
    public static void showKeyboard(EditText editText, Activity activity) {
        if (editText == null) {
            return;
        }
        showSoftInput(editText, activity);
        // Runs after the keyboard request; a selection at length() puts the cursor after the last
        // character.
        editText.setSelection(editText.length());
    }

    /**
     * 翻页时收起软键盘，免得它盖住新页面
     */
    public static void onPageChanged(Activity activity) {
        hideSoftInput(activity);
    }

    public static void notifyPageChanged(Activity activity) {
        onPageChanged(activity);
    }

    /**
     * 收起软键盘并清除当前焦点
     */
    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideSoftInput(activity);
        // Without a focused view, only the keyboard is hidden.
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /**
     * 最后一个输入框达到上限：输入结束，收起软键盘
     */
    public static void showLimitTip(Activity activity) {
        release(activity);
    }
}
