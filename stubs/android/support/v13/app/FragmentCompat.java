/*
 * Stand-in for support-v13's FragmentCompat, which no registry serves at any version:
 * the two calls this app makes, handed to the framework fragment's own methods.
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    public static void setMenuVisibility(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }

    public static void setUserVisibleHint(Fragment f, boolean isVisible) {
        f.setUserVisibleHint(isVisible);
    }
}
