package unnamed;

import android.content.Context;

/** A camera session through the older camera API. */
public final class Camera1Session extends CameraSession {
    public Camera1Session(Context context, SessionConfig config) {
        super(context, config);
    }
}
