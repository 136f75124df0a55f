package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/** The short system tone played for a moment in the app. */
public final class MomentSound {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** Starts the tone and releases the generator once it has played. */
    public static void play() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        tone.startTone(ToneGenerator.TONE_PROP_ACK, 150);
        handler.postDelayed(tone::release, 300);
    }
}
