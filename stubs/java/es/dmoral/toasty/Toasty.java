// Stand-in for Toasty (es.dmoral.toasty.Toasty, GrenderG/Toasty, served by JitPack only): the
// styled toasts are handed on to the platform's android.widget.Toast. Each call returns the toast
// unshown, as Toasty does; the caller shows it.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain platform toasts here, unlike Toasty's coloured, icon-bearing error and warning toasts.
 */
public final class Toasty {

    private Toasty() {
    }

    /** Error-styled toast: a short toast carrying the message. */
    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /** Plain toast. */
    public static Toast normal(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /** Warning-styled toast. */
    public static Toast warning(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
