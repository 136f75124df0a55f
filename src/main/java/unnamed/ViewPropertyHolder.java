package unnamed;

import android.view.View;

/** Per-view properties, cached by ViewSupport for as long as the view lives. */
public final class ViewPropertyHolder {
    public final View view;

    public ViewPropertyHolder(View view) {
        this.view = view;
    }
}
