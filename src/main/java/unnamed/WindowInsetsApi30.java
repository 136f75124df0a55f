package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Applies insets to a view on Android 11 and later. */
public final class WindowInsetsApi30 {
    private WindowInsetsApi30() {
    }

    public static WindowInsets applyInsets(View view, WindowInsets insets) {
        return view.dispatchApplyWindowInsets(insets);
    }
}
