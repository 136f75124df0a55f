/*
 * Stand-in for android.app.Notification.Metric.TimeDifference, which comes with a later Android
 * than the SDK 35 built against here: each factory holds its arguments.
 */
package unnamed;

import java.time.Duration;
import java.time.Instant;

public final class Notification {
    public static final class Metric {
        public static final class TimeDifference {
            public final Instant zeroTime;
            public final Duration pausedDuration;
            public final boolean timer;
            public final int format;

            private TimeDifference(Instant zeroTime, Duration pausedDuration, boolean timer, int format) {
                this.zeroTime = zeroTime;
                this.pausedDuration = pausedDuration;
                this.timer = timer;
                this.format = format;
            }

            public static TimeDifference forTimer(Instant countdownTo, int format) {
                return new TimeDifference(countdownTo, null, true, format);
            }

            public static TimeDifference forPausedTimer(Duration remaining, int format) {
                return new TimeDifference(null, remaining, true, format);
            }

            public static TimeDifference forStopwatch(Instant startedAt, int format) {
                return new TimeDifference(startedAt, null, false, format);
            }

            public static TimeDifference forPausedStopwatch(Duration elapsed, int format) {
                return new TimeDifference(null, elapsed, false, format);
            }
        }
    }
}
