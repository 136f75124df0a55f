/*
 * Forwards one call to View.saveAttributeDataForStyleable, which the platform provides only from
 * API level 29, so callers must check the SDK level before reaching it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/** Calls of View that came with Android 10. */
public final class ViewDescendantHelper {
    private ViewDescendantHelper() {
    }

    public static void saveAttributes(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        view.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }
}
