package unnamed;

import android.content.Context;

/** The moment_sound channel: play starts the short tone and replies once it is started. */
public final class ContextCallback implements CallHandler {
    public final int classId;
    public final Context context;

    public ContextCallback(int classId, Context context) {
        this.classId = classId;
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("play")) {
            result.notImplemented();
            return;
        }
        MomentSound.play();
        result.success(null);
    }
}
