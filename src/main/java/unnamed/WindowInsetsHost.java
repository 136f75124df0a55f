/*
 * Wraps a WindowInsets value and hands back the same object from toWindowInsets; wrap builds the
 * holder from the insets alone and does not use its view argument.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Holds window insets on behalf of a view. */
public final class WindowInsetsHost {
    public final WindowInsets insets;

    public WindowInsetsHost(WindowInsets insets) {
        this.insets = insets;
    }

    public final WindowInsets toWindowInsets() {
        return this.insets;
    }

    public static WindowInsetsHost wrap(WindowInsets insets, View view) {
        return new WindowInsetsHost(insets);
    }
}
