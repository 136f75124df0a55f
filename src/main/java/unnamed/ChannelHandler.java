/*
 * Routes method calls from MainActivity's channels, with one handler per channel and its classId
 * picking the branch. Channel 0 goes to MainActivity; each other channel answers one method name.
 * The take methods clear the activity's parked value as they reply it. The launch methods reply
 * whether an activity could be started.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import uk.zenlevia.btwallet.MainActivity;

/**
 * MainActivity's own channels, picked by classId: 0 secure_screen, 1 app_task, 2 incoming_slate,
 * 3 incoming_link, 4 tor, 5 browser. Unknown method names reply notImplemented.
 */
public final class ChannelHandler implements CallHandler {
    public final MainActivity activity;
    public final int classId;

    public ChannelHandler(MainActivity activity, int classId) {
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        // An unknown classId breaks out of the switch, as does a known one whose method name does
        // not match, so both end in notImplemented.
        switch (classId) {
            case 0:
                MainActivity.handleSecureScreen(activity, call, result);
                return;
            case 1:
                if (call.method.equals("moveToBack")) {
                    result.success(activity.moveTaskToBack(true));
                    return;
                }
                break;
            case 2:
                // Dart takes the payload parked before it listened; it is handed over once.
                if (call.method.equals("takePending")) {
                    Object incoming = activity.pendingIncoming;
                    activity.pendingIncoming = null;
                    result.success(incoming);
                    return;
                }
                break;
            case 3:
                if (call.method.equals("takePending")) {
                    String link = activity.pendingLink;
                    activity.pendingLink = null;
                    result.success(link);
                    return;
                }
                break;
            case 4:
                if (call.method.equals("openTor")) {
                    // getLaunchIntentForPackage gives null when that package has no launchable
                    // activity, and start then replies false instead of throwing.
                    result.success(start(activity.getPackageManager().getLaunchIntentForPackage("org.torproject.android")));
                    return;
                }
                break;
            case 5:
                if (call.method.equals("open")) {
                    String url = call.argument("url");
                    // A missing url short-circuits to false without building an intent; Uri.parse
                    // does not check the text, so an unusable url shows up only as a failed start.
                    result.success(url != null && start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
                    return;
                }
                break;
        }
        result.notImplemented();
    }

    /** Whether the activity could be started, as openAppSettings replies. */
    private boolean start(Intent intent) {
        if (intent == null) return false;
        // Any exception from startActivity, such as no activity handling the intent, becomes false
        // instead of reaching the channel.
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
