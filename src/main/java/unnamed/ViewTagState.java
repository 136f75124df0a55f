package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/** The unhandled-key state kept in a view's tag. */
public final class ViewTagState {
    /** Weak references to the views that have an unhandled-key listener. */
    public static final ArrayList<WeakReference<View>> trackedViews = new ArrayList<>();
    public WeakHashMap<View, Boolean> viewsWithListeners;
    public SparseArray<WeakReference<View>> capturedKeys;
    public WeakReference<KeyEvent> lastEvent;

    /** The deepest marked view under view, its last children first, that is itself tracked. */
    public final View findListenerView(View view) {
        if (this.viewsWithListeners == null || !this.viewsWithListeners.containsKey(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findListenerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        synchronized (trackedViews) {
            for (WeakReference<View> ref : trackedViews) {
                if (ref.get() == view) {
                    return view;
                }
            }
        }
        return null;
    }
}
