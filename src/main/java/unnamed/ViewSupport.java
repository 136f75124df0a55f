/*
 * Static view helpers: a lazily created weak cache of per-view property holders, window-inset
 * application that picks an API-specific path, pre-API-28 tracking of which views should receive
 * unhandled key events, and attribute saving on API 29 and later. The weak maps and weak
 * references let entries disappear once their views are collected, so these helpers do not keep
 * views alive.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ViewSupport {
    public static WeakHashMap viewInfoCache = null;
    public static Field cachedField = null;
    public static boolean cachedFieldChecked = false;

    /**
     * Returns the same holder for a view for as long as the view stays reachable; after
     * collection, a new holder would be created.
     */
    public static ViewPropertyHolder getViewPropertyHolder(View view) {
        if (viewInfoCache == null) {
            viewInfoCache = new WeakHashMap();
        }
        ViewPropertyHolder viewPropertyHolder = (ViewPropertyHolder) viewInfoCache.get(view);
        if (viewPropertyHolder == null) {
            viewPropertyHolder = new ViewPropertyHolder(view);
            viewInfoCache.put(view, viewPropertyHolder);
        }
        return viewPropertyHolder;
    }

    public static WindowInsetsHost applyWindowInsets(View view, WindowInsetsHost windowInsetsHost) {
        WindowInsets insets = windowInsetsHost.toWindowInsets();
        if (insets != null) {
            // API 30 and later use the WindowInsetsApi30 path; older versions use the legacy path.
            WindowInsets applied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? WindowInsetsApi30.applyInsets(view, insets) : LegacyWindowInsets.applyInsets(view, insets);
            // When applying changes nothing, the given host is returned without wrapping; only
            // changed insets are wrapped and returned to the caller.
            if (applied.equals(insets)) {
                return windowInsetsHost;
            }
            return WindowInsetsHost.wrap(applied, view);
        }
        return windowInsetsHost;
    }

    public static boolean dispatchUnhandledKey(View view, KeyEvent keyEvent) {
        // On API 28 and later this returns false at once and records nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        // Per-view state lives in a view tag, so it lasts as long as the view and is created empty
        // on first use.
        ViewTagState viewTagState = (ViewTagState) view.getTag(R.id.tag_unhandled_key_listeners);
        if (viewTagState == null) {
            viewTagState = new ViewTagState();
            view.setTag(R.id.tag_unhandled_key_listeners, viewTagState);
        }
        // The set of listener views is rebuilt on each key-down.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            WeakHashMap weakHashMap = viewTagState.viewsWithListeners;
            if (weakHashMap != null) {
                weakHashMap.clear();
            }
            ArrayList<WeakReference<View>> trackedViews = ViewTagState.trackedViews;
            if (!trackedViews.isEmpty()) {
                synchronized (trackedViews) {
                    if (viewTagState.viewsWithListeners == null) {
                        viewTagState.viewsWithListeners = new WeakHashMap();
                    }
                    // Iterates backwards so that remove(size) does not shift entries not yet
                    // visited; references whose views were collected are pruned here.
                    for (int size = trackedViews.size() - 1; size >= 0; size--) {
                        View tracked = trackedViews.get(size).get();
                        if (tracked == null) {
                            trackedViews.remove(size);
                        } else {
                            viewTagState.viewsWithListeners.put(tracked, Boolean.TRUE);
                            ViewParent parent = tracked.getParent();
                            // Each tracked view and every View ancestor is marked, so the lookup
                            // below can match along the whole parent chain.
                            while (parent instanceof View) {
                                viewTagState.viewsWithListeners.put((View) parent, Boolean.TRUE);
                                parent = parent.getParent();
                            }
                        }
                    }
                }
            }
        }
        View handler = viewTagState.findListenerView(view);
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            // Modifier keys are never recorded; for other keys, the key code maps to a weak
            // reference to the handling view.
            if (handler != null && !KeyEvent.isModifierKey(keyCode)) {
                if (viewTagState.capturedKeys == null) {
                    viewTagState.capturedKeys = new SparseArray();
                }
                viewTagState.capturedKeys.put(keyCode, new WeakReference(handler));
            }
        }
        // True when any listener view was found for this event.
        return handler != null;
    }

    public static void onViewCreated(View view, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr) {
        // Attributes are saved only on API 29 and later; older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewDescendantHelper.saveAttributes(view, context, styleable, attributeSet, typedArray, defStyleAttr, 0);
        }
    }
}
