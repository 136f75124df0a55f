package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Applies insets to a view below Android 11. */
public final class LegacyWindowInsets {
    private LegacyWindowInsets() {
    }

    public static WindowInsets applyInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }
}
