/*
 * Writes an error-level log entry under a tag, with the throwable's stack trace.
 */
package unnamed;

import android.util.Log;

/** Writes log entries. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void error(String tag, String message, Throwable th) {
        Log.e(tag, message, th);
    }
}
