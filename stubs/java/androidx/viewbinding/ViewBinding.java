// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by
// Maven Central); permissionx's default dialogs hold their views through it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
