package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Pushes an install outcome to Dart over the plugin's channel, on the main thread. */
public final class ApkInstallHandler {
    public final int classId;
    public final ApkInstallPlugin plugin;

    public ApkInstallHandler(int classId, ApkInstallPlugin plugin) {
        this.classId = classId;
        this.plugin = plugin;
    }

    public final void sendResult(String status, String message) {
        new Handler(Looper.getMainLooper()).post(() -> plugin.messenger.invokeMethod("installResult",
                MapBuilder.mapOf(new KeyValuePair("status", status), new KeyValuePair("message", message)), null));
    }
}
