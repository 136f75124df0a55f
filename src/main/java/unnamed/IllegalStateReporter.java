/*
 * Holds small static helpers that build notification time-difference metrics or throw exceptions
 * whose messages have values appended, plus instance entry points steered by classId.
 * createSession and handleRequest branch on classId; onMethodCall branches only on the call's
 * method name. handleRequest decodes a positional argument list, runs one call inside a try and
 * replies through the callback with either a wrapped value or an error list. onMethodCall reads
 * and changes static hold and linger state kept in Analytics and HoldService, and can stop the
 * running HoldService or start a new hold.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.SystemClock;
import android.util.Log;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import uk.zenlevia.btwallet.HoldService;

public final class IllegalStateReporter implements TaskFunction, CallHandler, Listener {
    /**
     * Fixed at construction and read by createSession and handleRequest: 0 picks Camera2Session,
     * 11 to 18 pick specific request handlers, and any other value takes the default branch in
     * both methods.
     */
    public final int classId;

    public IllegalStateReporter(int classId) {
        this.classId = classId;
    }

    /**
     * Forwards the duration and int unchanged to the platform's paused-timer factory; the three
     * similar helpers below do the same for their own factories.
     */
    public static Notification.Metric.TimeDifference pausedTimerDifference(Duration duration, int i) {
        return Notification.Metric.TimeDifference.forPausedTimer(duration, i);
    }

    public static Notification.Metric.TimeDifference timerDifference(Instant instant, int i) {
        return Notification.Metric.TimeDifference.forTimer(instant, i);
    }

    /**
     * Declared void but never returns normally, so callers can place it where control must end.
     */
    public static void throwUnsupported() {
        throw new UnsupportedException();
    }

    /**
     * The message is str followed directly by both values with no separator; for example, str
     * "bad: ", obj 3 and obj2 4 give "bad: 34".
     */
    public static void failWithValues(Object obj, Object obj2, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append(obj2);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Throws an Error rather than an Exception, so catch (Exception) blocks in callers do not stop
     * it.
     */
    public static void failAssertion(Object obj, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        throw new AssertionError(sb.toString());
    }

    public static void failArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    /**
     * Keeps th as the cause, so the original stack trace stays reachable from the new exception.
     */
    public static void failWithCause(String str, Object obj, Throwable th) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        throw new RuntimeException(sb.toString(), th);
    }

    public static Notification.Metric.TimeDifference pausedStopwatchDifference(Duration duration, int i) {
        return Notification.Metric.TimeDifference.forPausedStopwatch(duration, i);
    }

    public static Notification.Metric.TimeDifference stopwatchDifference(Instant instant, int i) {
        return Notification.Metric.TimeDifference.forStopwatch(instant, i);
    }

    /**
     * Builds the message the same way as failAssertion, but throws IllegalStateException.
     */
    public static void failState(Object obj, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Only classId 0 yields a Camera2Session; every other id, including the ids used by
     * handleRequest, yields a Camera1Session.
     */
    public final CameraSession createSession(Context context, SessionConfig sessionConfig) throws Exception {
        switch (this.classId) {
            case 0:
                return new Camera2Session(context, sessionConfig);
            default:
                return new Camera1Session(context, sessionConfig);
        }
    }

    /**
     * Void has no instances, so only null passes the cast and any other argument throws
     * ClassCastException; the result is the shared UnitResult.instance.
     */
    @Override
    public final Object apply(Object obj) {
        Void unused = (Void) obj;
        return UnitResult.instance;
    }

    /**
     * Arguments arrive as a List whose element types depend on classId. Casting and unboxing
     * happen before the try, so a malformed list throws out of this method instead of producing an
     * error reply.
     */
    @Override
    public final void handleRequest(Object obj, Callback callback) {
        // Set on both the success and the catch path before reply, so reply never receives this
        // initial null.
        List list = null;
        switch (this.classId) {
            case 11:
                // Used as a null check: a null argument list throws NullPointerException before
                // any reply is sent.
                obj.getClass();
                Object obj2 = ((List) obj).get(0);
                obj2.getClass();
                RequestArgs requestArgs = (RequestArgs) obj2;
                try {
                    list = Results.wrap(requestArgs.value());
                } catch (Throwable th) {
                    // A ChannelError keeps its own code, message and details. Any other throwable
                    // becomes its simple class name, its toString and a third string built from
                    // "Cause: ", the cause, ", Stacktrace: " and the Log stack trace. For example,
                    // new IllegalStateException("x") gives "IllegalStateException" and
                    // "java.lang.IllegalStateException: x" as the first two entries.
                    if (th instanceof ChannelError) {
                        ChannelError error = (ChannelError) th;
                        list = ResultArrays.listOf(new Object[]{error.code, error.message, error.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th.getClass().getSimpleName(), th.toString(), StringConcat.concat("Cause: ", th.getCause(), ", Stacktrace: ", Log.getStackTraceString(th))});
                    }
                }
                // Runs after the catch, so a failure reaches the caller as an ordinary reply
                // value, not as a thrown exception.
                callback.reply(list);
                return;
            // Element 0 is a GraphHolder and element 1 a CaptureRequest.Key; a key with no
            // metadata entry replies with a wrapped null, not an error.
            case 12:
                obj.getClass();
                List list2 = (List) obj;
                Object obj3 = list2.get(0);
                obj3.getClass();
                GraphHolder graphHolder = (GraphHolder) obj3;
                Object obj4 = list2.get(1);
                obj4.getClass();
                CaptureRequest.Key key = (CaptureRequest.Key) obj4;
                try {
                    // Conversion runs inside the try, so a key that toMetadataKey rejects becomes
                    // an error reply.
                    MetadataKey metadataKey = Results.toMetadataKey(key);
                    list = Results.wrap(graphHolder.metadata.getOrDefault(metadataKey, null));
                } catch (Throwable th2) {
                    if (th2 instanceof ChannelError) {
                        ChannelError error2 = (ChannelError) th2;
                        list = ResultArrays.listOf(new Object[]{error2.code, error2.message, error2.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th2.getClass().getSimpleName(), th2.toString(), StringConcat.concat("Cause: ", th2.getCause(), ", Stacktrace: ", Log.getStackTraceString(th2))});
                    }
                }
                callback.reply(list);
                return;
            // Arrays.asList gives a fixed-size list view over the array returned by values().
            case 13:
                obj.getClass();
                Object obj5 = ((List) obj).get(0);
                obj5.getClass();
                CameraResource resource = (CameraResource) obj5;
                try {
                    list = Results.wrap(Arrays.asList(resource.values()));
                } catch (Throwable th3) {
                    if (th3 instanceof ChannelError) {
                        ChannelError error3 = (ChannelError) th3;
                        list = ResultArrays.listOf(new Object[]{error3.code, error3.message, error3.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th3.getClass().getSimpleName(), th3.toString(), StringConcat.concat("Cause: ", th3.getCause(), ", Stacktrace: ", Log.getStackTraceString(th3))});
                    }
                }
                callback.reply(list);
                return;
            // Closing inside the try turns a close failure into an error reply; success replies
            // with a wrapped null.
            case 14:
                obj.getClass();
                Object obj6 = ((List) obj).get(0);
                obj6.getClass();
                AutoCloseable cameraResource = (CameraResource) obj6;
                try {
                    cameraResource.close();
                    list = Results.wrap(null);
                } catch (Throwable th4) {
                    if (th4 instanceof ChannelError) {
                        ChannelError error4 = (ChannelError) th4;
                        list = ResultArrays.listOf(new Object[]{error4.code, error4.message, error4.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th4.getClass().getSimpleName(), th4.toString(), StringConcat.concat("Cause: ", th4.getCause(), ", Stacktrace: ", Log.getStackTraceString(th4))});
                    }
                }
                callback.reply(list);
                return;
            // The first two elements must be boxed Longs; an Integer there fails the cast before
            // the try and is not reported as an error reply.
            case 15:
                obj.getClass();
                List list3 = (List) obj;
                Object obj7 = list3.get(0);
                obj7.getClass();
                long longValue = ((Long) obj7).longValue();
                Object obj8 = list3.get(1);
                obj8.getClass();
                long longValue2 = ((Long) obj8).longValue();
                Object obj9 = list3.get(2);
                obj9.getClass();
                List list4 = (List) obj9;
                try {
                    list = Results.wrap(TimeSeriesBuilder.build(longValue, longValue2, list4));
                } catch (Throwable th5) {
                    if (th5 instanceof ChannelError) {
                        ChannelError error5 = (ChannelError) th5;
                        list = ResultArrays.listOf(new Object[]{error5.code, error5.message, error5.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th5.getClass().getSimpleName(), th5.toString(), StringConcat.concat("Cause: ", th5.getCause(), ", Stacktrace: ", Log.getStackTraceString(th5))});
                    }
                }
                callback.reply(list);
                return;
            // Widens the sample's value to double before wrapping.
            case 16:
                obj.getClass();
                Object obj10 = ((List) obj).get(0);
                obj10.getClass();
                PointSample pointSample = (PointSample) obj10;
                try {
                    list = Results.wrap((double) pointSample.value);
                } catch (Throwable th6) {
                    if (th6 instanceof ChannelError) {
                        ChannelError error6 = (ChannelError) th6;
                        list = ResultArrays.listOf(new Object[]{error6.code, error6.message, error6.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th6.getClass().getSimpleName(), th6.toString(), StringConcat.concat("Cause: ", th6.getCause(), ", Stacktrace: ", Log.getStackTraceString(th6))});
                    }
                }
                callback.reply(list);
                return;
            // Elements 1 and 2 arrive as Doubles and are narrowed to float, so 1.0000000001
            // becomes 1.0f. The third smoothing argument is fixed at 0.15f rather than read from
            // the list.
            case 17:
                obj.getClass();
                List list5 = (List) obj;
                Object obj11 = list5.get(0);
                obj11.getClass();
                Smoother smoother = (Smoother) obj11;
                Object obj12 = list5.get(1);
                obj12.getClass();
                double value = ((Double) obj12).doubleValue();
                Object obj13 = list5.get(2);
                obj13.getClass();
                float target = (float) ((Double) obj13).doubleValue();
                try {
                    list = Results.wrap(smoother.smooth((float) value, target, 0.15f));
                } catch (Throwable th7) {
                    if (th7 instanceof ChannelError) {
                        ChannelError error7 = (ChannelError) th7;
                        list = ResultArrays.listOf(new Object[]{error7.code, error7.message, error7.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th7.getClass().getSimpleName(), th7.toString(), StringConcat.concat("Cause: ", th7.getCause(), ", Stacktrace: ", Log.getStackTraceString(th7))});
                    }
                }
                callback.reply(list);
                return;
            // Same as case 17, except that the third smoothing argument is read from element 3
            // instead of being fixed.
            case 18:
                obj.getClass();
                List list6 = (List) obj;
                Object obj14 = list6.get(0);
                obj14.getClass();
                Smoother smoother2 = (Smoother) obj14;
                Object obj15 = list6.get(1);
                obj15.getClass();
                double value2 = ((Double) obj15).doubleValue();
                Object obj16 = list6.get(2);
                obj16.getClass();
                double target2 = ((Double) obj16).doubleValue();
                Object obj17 = list6.get(3);
                obj17.getClass();
                float factor = (float) ((Double) obj17).doubleValue();
                try {
                    list = Results.wrap(smoother2.smooth((float) value2, (float) target2, factor));
                } catch (Throwable th8) {
                    if (th8 instanceof ChannelError) {
                        ChannelError error8 = (ChannelError) th8;
                        list = ResultArrays.listOf(new Object[]{error8.code, error8.message, error8.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th8.getClass().getSimpleName(), th8.toString(), StringConcat.concat("Cause: ", th8.getCause(), ", Stacktrace: ", Log.getStackTraceString(th8))});
                    }
                }
                callback.reply(list);
                return;
            // Reached for every classId outside 11 to 18, including 0, so element 0 must then be a
            // DimensionHolder.
            default:
                obj.getClass();
                Object obj18 = ((List) obj).get(0);
                obj18.getClass();
                DimensionHolder dimensionHolder = (DimensionHolder) obj18;
                try {
                    list = Results.wrap(dimensionHolder.value);
                } catch (Throwable th9) {
                    if (th9 instanceof ChannelError) {
                        ChannelError error9 = (ChannelError) th9;
                        list = ResultArrays.listOf(new Object[]{error9.code, error9.message, error9.details});
                    } else {
                        list = ResultArrays.listOf(new String[]{th9.getClass().getSimpleName(), th9.toString(), StringConcat.concat("Cause: ", th9.getCause(), ", Stacktrace: ", Log.getStackTraceString(th9))});
                    }
                }
                callback.reply(list);
                return;
        }
    }

    /**
     * Replies success for state, setLinger, release and setHold, and notImplemented for any other
     * name. Arguments that are not a Map are treated as absent rather than rejected.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        methodCall.getClass();
        String str = methodCall.method;
        Object obj = methodCall.arguments;
        // Branches on the string's hash, and each case confirms with equals because different
        // names can share a hash; a mismatch breaks out to notImplemented.
        int hashCode = str.hashCode();
        // Default cap used when capMs is missing or not a Number.
        long capMs = 0;
        switch (hashCode) {
            case 109757585:
                if (!str.equals("state")) {
                    break;
                }
                // Builds four entries: the link, kind and network strings from the network-state
                // triple, plus the label of the current HoldService state.
                KeyValuePair[] pairs = new KeyValuePair[4];
                NetworkTuple networkState = Analytics.networkState();
                String link = (String) networkState.first;
                String kind = (String) networkState.second;
                String network = (String) networkState.third;
                pairs[0] = new KeyValuePair("link", link);
                pairs[1] = new KeyValuePair("kind", kind);
                pairs[2] = new KeyValuePair("network", network);
                pairs[3] = new KeyValuePair("hold", HoldService.state.label);
                Map map = MapBuilder.mapOf(pairs);
                methodResult.success(map);
                return;
            case 378727973:
                if (!str.equals("setLinger")) {
                    break;
                }
                Map map2 = obj instanceof Map ? (Map) obj : null;
                // True only when "wanted" is exactly Boolean.TRUE; a missing key, the string
                // "true" or a null argument all give false.
                Analytics.lingerWanted = map2 != null ? StringUtils.equalsNullSafe(map2.get("wanted"), Boolean.TRUE) : false;
                Object obj2 = map2 != null ? map2.get("capMs") : null;
                // Any Number is accepted and truncated by longValue, so 1500.7 becomes 1500.
                Number number = obj2 instanceof Number ? (Number) obj2 : null;
                if (number != null) {
                    capMs = number.longValue();
                }
                // Written on every call, so a call without capMs resets the cap to 0.
                Analytics.lingerMs = capMs;
                // Turning linger off stops the service only if it exists and is lingering; a
                // service in HOLD mode keeps running.
                if (!Analytics.lingerWanted) {
                    HoldService holdService = HoldService.instance;
                    if (holdService != null && HoldService.state == HoldMode.LINGER) {
                        holdService.stopSelf();
                    }
                }
                methodResult.success(null);
                return;
            case 1090594823:
                if (!str.equals("release")) {
                    break;
                }
                // Same stop condition as disabling linger, but it ignores the arguments entirely.
                HoldService holdService2 = HoldService.instance;
                if (holdService2 != null && HoldService.state == HoldMode.LINGER) {
                    holdService2.stopSelf();
                }
                methodResult.success(null);
                return;
            case 1984635969:
                if (!str.equals("setHold")) {
                    break;
                }
                Map map3 = obj instanceof Map ? (Map) obj : null;
                Object obj3 = map3 != null ? map3.get("reason") : null;
                String reason = obj3 instanceof String ? (String) obj3 : null;
                // A missing or non-string reason clears the pending hold. An existing HOLD-mode
                // service is taken out of the foreground only when Analytics.isBusy() is false.
                if (reason == null) {
                    Analytics.pendingHold = null;
                    if (!Analytics.isBusy()) {
                        HoldService holdService3 = HoldService.instance;
                        if (holdService3 != null && HoldService.state == HoldMode.HOLD) {
                            holdService3.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                            // Request and state are cleared before stopOrLinger, so it
                            // sees mode NONE.
                            holdService3.holdReason = null;
                            HoldService.state = HoldMode.NONE;
                            holdService3.stopOrLinger();
                        }
                    }
                } else {
                    // map3 is non-null here, because a non-null reason could only come from a Map.
                    Object obj4 = map3.get("capMs");
                    Number number2 = obj4 instanceof Number ? (Number) obj4 : null;
                    // A missing or non-numeric capMs gives 0, which later stops the hold from
                    // starting.
                    long longValue = number2 != null ? number2.longValue() : 0L;
                    Object obj5 = map3.get("title");
                    String title = obj5 instanceof String ? (String) obj5 : null;
                    // Missing or non-string title, text, stop and channel values default to empty
                    // strings.
                    if (title == null) {
                        title = "";
                    }
                    Object obj6 = map3.get("text");
                    String text = obj6 instanceof String ? (String) obj6 : null;
                    if (text == null) {
                        text = "";
                    }
                    Object obj7 = map3.get("stop");
                    String stop = obj7 instanceof String ? (String) obj7 : null;
                    if (stop == null) {
                        stop = "";
                    }
                    Object obj8 = map3.get("channel");
                    String channel = obj8 instanceof String ? (String) obj8 : null;
                    if (channel == null) {
                        channel = "";
                    }
                    // The deadline is elapsedRealtime plus the cap, for example 10000 + 5000 =
                    // 15000 ms since boot. This clock is unaffected by wall-clock changes.
                    HoldRequest holdRequest = new HoldRequest(reason, title, text, stop, channel, SystemClock.elapsedRealtime() + longValue);
                    // Stored even when the hold is not started below, so the request stays
                    // pending.
                    Analytics.pendingHold = holdRequest;
                    Context context = Analytics.context;
                    // Starts the hold only when a context exists, Analytics is not busy and the
                    // cap is positive; a cap of 0 stores the request without starting it.
                    if (context != null && !Analytics.isBusy() && longValue > 0) {
                        Context applicationContext2 = context.getApplicationContext();
                        applicationContext2.getClass();
                        Analytics.startHold(applicationContext2, holdRequest, longValue);
                    }
                }
                methodResult.success(null);
                return;
        }
        methodResult.notImplemented();
    }

    /**
     * The extra argument is not stored; only classId is kept.
     */
    public IllegalStateReporter(int classId, Object obj) {
        this.classId = classId;
    }
}
