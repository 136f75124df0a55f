/*
 * Stand-in for the fragment host of the Flutter embedding's activity (not served here): gives
 * the activity's fragment manager.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;

public final class FragmentHostCallback {
    public final FragmentManager mFragmentManager;

    public FragmentHostCallback(Activity activity) {
        mFragmentManager = activity.getFragmentManager();
    }
}
