/*
 * Finds the text shown by a toast's custom view, which may be a layout holding TextViews rather
 * than a TextView itself.
 */
package com.draralor.activity.user.login;

/** The text a Toasty toast shows in its custom view. */
public final class LoginToasts {

    private LoginToasts() {
    }

    /**
     * Searches depth-first and returns the first child text that is not empty; a TextView passed
     * in directly returns its text even if empty, and a view with no text returns null.
     */
    public static String text(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String s = text(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null && !s.isEmpty()) {
                    return s;
                }
            }
        }
        return null;
    }
}
