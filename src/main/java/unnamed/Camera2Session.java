package unnamed;

import android.content.Context;

/** A camera session through the camera2 API. */
public final class Camera2Session extends CameraSession {
    public Camera2Session(Context context, SessionConfig config) {
        super(context, config);
    }
}
