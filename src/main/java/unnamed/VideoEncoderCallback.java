/*
 * Passes encoder configuration outcomes to an owner object: a success result is only cast to
 * EncoderConfig, while a failure is logged and handed to the owner's handleConfigureFailure.
 */
package unnamed;

public final class VideoEncoderCallback implements SuccessListener, FailureListener, EncoderSessionCallback {
    public final Object owner;

    public VideoEncoderCallback(VideoEncoderTask task) {
        this.owner = task;
    }

    @Override
    public final void onSuccess(Object obj) {
        EncoderConfig encoderConfig = (EncoderConfig) obj;
    }

    @Override
    public final void onFailure(Throwable th) {
        // The owner must be a VideoEncoderOwner, or the cast throws after the log entry is
        // written.
        LogHelper.error("VideoEncoderSession", "VideoEncoder configuration failed.", th);
        ((VideoEncoderOwner) this.owner).handleConfigureFailure();
    }

    public VideoEncoderCallback(Object obj) {
        this.owner = obj;
    }
}
