package unnamed;

import android.content.Context;

/** A camera session on one context and configuration. */
public abstract class CameraSession {
    public final Context context;
    public final SessionConfig config;

    protected CameraSession(Context context, SessionConfig config) {
        this.context = context;
        this.config = config;
    }
}
