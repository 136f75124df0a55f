/*
 * Each getExitReasons call starts its own worker thread, so calls read independently and each
 * replies once through the handler it was given.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The exit_reasons channel: getExitReasons replies this app's recent process exits, newest first,
 * each as a map of plain values (an empty list below Android 11). Read off the main thread and
 * replied on the handler.
 */
public final class ContextHandlerCallback implements CallHandler {
    public final int classId;
    public final Context context;
    public final Handler handler;

    public ContextHandlerCallback(int classId, Context context, Handler handler) {
        this.classId = classId;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("getExitReasons")) {
            result.notImplemented();
            return;
        }
        new Thread(() -> {
            List<Map<String, Object>> reasons = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ActivityManager manager = context.getSystemService(ActivityManager.class);
                // For pid and maxNum, 0 means every process of the package and no limit on the
                // count.
                for (ApplicationExitInfo info : manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0)) {
                    // Only plain values go into each map, not the ApplicationExitInfo object
                    // itself; the description may be null.
                    reasons.add(MapBuilder.mapOf(new KeyValuePair<>("reason", info.getReason()),
                            new KeyValuePair<>("status", info.getStatus()),
                            new KeyValuePair<>("importance", info.getImportance()),
                            new KeyValuePair<>("timestamp", info.getTimestamp()),
                            new KeyValuePair<>("description", info.getDescription())));
                }
            }
            // The reply is posted to handler rather than sent from the worker thread that built
            // the list.
            handler.post(() -> result.success(reasons));
        }).start();
    }
}
