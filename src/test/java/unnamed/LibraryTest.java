/*
 * Robolectric tests for camera, request and view helpers. Most request cases go through reply,
 * which runs one IllegalStateReporter.handleRequest call and requires exactly one answer in the
 * shared replies list. The other tests call CameraPipeline, CameraStateClosed,
 * ProximityComparator, VideoEncoderCallback and ViewSupport directly. Static state such as
 * View.sDebugViewAttributes, Build.VERSION.SDK_INT and ViewTagState.trackedViews is changed only
 * inside try blocks whose finally restores it, so later tests see the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The library classes that the app itself does not call: camera pipeline, requests, helpers, views. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Every answer passed to the Callback is appended here; the list is reused across reply calls,
     * and one test also reads it after a throwing request.
     */
    private final List<Object> replies = new ArrayList<>();

    /** The one reply that handleRequest gives for these arguments under this classId. */
    private List reply(int classId, Object... arguments) {
        // Clearing first keeps answers from an earlier call from breaking the single-reply check
        // below.
        replies.clear();
        new IllegalStateReporter(classId).handleRequest(Arrays.asList(arguments), new Callback(replies::add));
        assertEquals(1, replies.size());
        return (List) replies.get(0);
    }

    @Test
    public void pipelineServesStateBuildsGraphsAndRefusesOnceClosed() {
        CameraStateSnapshot cameraState = new CameraStateSnapshot();
        GraphState graphState = new GraphState();
        GraphConfig parent = new GraphConfig(null, null, null);
        CameraPipeline pipeline = new CameraPipeline(new GraphConfig(parent, () -> cameraState, () -> graphState));
        CameraPipeline next = new CameraPipeline(parent);
        // Pipeline ids go up by one per construction, so two pipelines made back to back differ by
        // exactly 1.
        assertEquals(pipeline.pipelineId + 1, next.pipelineId);
        assertEquals("CameraPipe-" + next.pipelineId, next.toString());
        assertSame(cameraState, pipeline.getCameraState());
        assertSame(graphState, pipeline.getGraphState());

        GraphRequest request = new GraphRequest("0");
        GraphListener listener = new GraphListener() { };
        GraphHandle graph = pipeline.createGraph(request, listener);
        assertSame(parent, graph.config);
        assertSame(request, graph.callback.graphRequest);
        assertSame(listener, graph.callback.graphListener);
        // Each createGraph call returns a new handle, even for the same request and listener.
        assertNotSame(graph, pipeline.createGraph(request, listener));

        // Once closed, both state getters throw IllegalStateException, but createGraph still
        // returns without throwing.
        pipeline.closed = true;
        assertThrows(IllegalStateException.class, pipeline::getCameraState);
        assertThrows(IllegalStateException.class, pipeline::getGraphState);
        pipeline.createGraph(request, listener);
    }

    @Test
    public void closedStateComparesHashesAndPrintsEveryField() {
        CameraStateClosed state = new CameraStateClosed("0", CameraClosedReason.APP_CLOSED, 2, null, null, new NanoDuration(5), null, null, new ReasonCode(7));
        CameraStateClosed same = new CameraStateClosed("0", CameraClosedReason.APP_CLOSED, 2, null, null, new NanoDuration(5), null, null, new ReasonCode(7));
        assertEquals(state, same);
        assertNotEquals(state, new CameraStateClosed("0", CameraClosedReason.CAMERA_ERROR, 2, null, null, new NanoDuration(5), null, null, new ReasonCode(7)));
        assertNotEquals(state, new CameraStateClosed("0", CameraClosedReason.APP_CLOSED, 2, null, null, new NanoDuration(6), null, null, new ReasonCode(7)));
        // The expected hash is cameraId's hash times 31 plus the reason's hash; then each later
        // field multiplies by 31 and adds its own hash, with null adding 0. NanoDuration(5) adds
        // Long.hashCode(5), which is 5, and ReasonCode(7) adds 7.
        int folded = ((CameraClosedReason.APP_CLOSED.hashCode() + "0".hashCode() * 31) * 31 + 2) * 31 * 31 * 31;
        folded = ((folded + Long.hashCode(5)) * 31 * 31 * 31) + 7;
        assertEquals(folded, state.hashCode());
        // toString prefixes the id with "Camera-", prints durations with " ns", and prints the
        // error code as a bare number.
        assertEquals("CameraStateClosed(cameraId=Camera-0, cameraClosedReason=APP_CLOSED, cameraRetryCount=2,"
                + " cameraRetryDurationNs=null, cameraException=null, cameraOpenDurationNs=5 ns, cameraActiveDurationNs=null,"
                + " cameraClosingDurationNs=null, cameraErrorCode=7)", state.toString());
        // Only cameraId and the closed reason are rejected when null; every other field accepts
        // null.
        assertThrows(NullPointerException.class, () -> new CameraStateClosed(null, CameraClosedReason.APP_CLOSED, null, null, null, null, null, null, null));
        assertThrows(NullPointerException.class, () -> new CameraStateClosed("0", null, null, null, null, null, null, null, null));
    }

    @Test
    public void reporterPicksSessionsAndAppliesToNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionConfig config = new SessionConfig("1");
        // classId 0 yields a Camera2Session and 11 a Camera1Session, and either keeps the given
        // context and config.
        CameraSession camera2 = new IllegalStateReporter(0).createSession(context, config);
        assertTrue(camera2 instanceof Camera2Session);
        assertSame(context, camera2.context);
        assertSame(config, camera2.config);
        assertTrue(new IllegalStateReporter(11).createSession(context, config) instanceof Camera1Session);
        // apply(null) returns the shared UnitResult, while a non-null String fails its cast.
        assertSame(UnitResult.instance, new IllegalStateReporter(0).apply(null));
        assertThrows(ClassCastException.class, () -> new IllegalStateReporter(0).apply("x"));
    }

    @Test
    public void handledRequestsReplyTheirWrappedValue() {
        // classId 11 calls the RequestArgs and replies with its value wrapped in a one-element
        // list.
        assertEquals(Arrays.asList("v"), reply(11, (RequestArgs) () -> "v"));
        GraphHolder holder = new GraphHolder();
        // classId 12 looks up the holder's metadata by a MetadataKey built from the
        // capture-request key's name; an absent key replies [null].
        holder.metadata.put(new MetadataKey(CaptureRequest.CONTROL_AE_MODE.getName()), 3);
        assertEquals(Arrays.asList(3), reply(12, holder, CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Arrays.asList((Object) null), reply(12, holder, CaptureRequest.CONTROL_AF_MODE));
        boolean[] closed = {false};
        CameraResource resource = new CameraResource() {
            @Override
            public Object[] values() {
                return new Object[]{"a", "b"};
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // classId 13 replies with the resource's values as a list, and 14 closes the resource and
        // replies [null].
        assertEquals(Arrays.asList(Arrays.asList("a", "b")), reply(13, resource));
        assertEquals(Arrays.asList((Object) null), reply(14, resource));
        assertTrue(closed[0]);
        // classId 15 pairs each element with start plus index times step: 10 + 0*5 = 10 for "a"
        // and 10 + 1*5 = 15 for "b".
        assertEquals(Arrays.asList(Arrays.asList(Arrays.asList(10L, "a"), Arrays.asList(15L, "b"))), reply(15, 10L, 5L, Arrays.asList("a", "b")));
        // classId 16 replies with the sample widened to double, so 1.5f becomes 1.5d.
        assertEquals(Arrays.asList(1.5d), reply(16, new PointSample(1.5f)));
        Smoother smoother = (value, target, factor) -> value + "," + target + "," + factor;
        // classId 17 supplies a fixed factor of 0.15. The first argument prints as 1.0, so its
        // extra 1e-10 is lost before the smoother sees it.
        assertEquals(Arrays.asList("1.0,2.0,0.15"), reply(17, smoother, 1.0000000001, 2.0));
        // classId 18 passes the caller's factor through instead of the fixed one.
        assertEquals(Arrays.asList("1.0,2.0,0.5"), reply(18, smoother, 1.0, 2.0, 0.5));
        assertEquals(Arrays.asList("d"), reply(0, new DimensionHolder("d")));
    }

    @Test
    public void failingRequestsReplyAnErrorListAndMalformedOnesThrow() {
        // A ChannelError becomes the error list [code, message, details] unchanged.
        assertEquals(Arrays.asList("code", "message", "details"), reply(11, (RequestArgs) () -> {
            throw new ChannelError("code", "message", "details");
        }));
        // Any other exception becomes [simple class name, its toString, "Cause: ..., Stacktrace:
        // ..." text].
        List error = reply(11, (RequestArgs) () -> {
            throw new IllegalStateException("x");
        });
        assertEquals(3, error.size());
        assertEquals("IllegalStateException", error.get(0));
        assertEquals("java.lang.IllegalStateException: x", error.get(1));
        assertTrue((String) error.get(2), ((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: x"));
        CameraResource failing = new CameraResource() {
            @Override
            public Object[] values() {
                return null;
            }

            @Override
            public void close() throws Exception {
                throw new java.io.IOException("busy");
            }
        };
        // An exception thrown by close is reported through the error list, with its toString in
        // the second slot.
        assertEquals("java.io.IOException: busy", reply(14, failing).get(1));
        // values() returning null makes request 13 reply with a NullPointerException error list.
        assertEquals("NullPointerException", reply(13, failing).get(0));
        // An Integer where a long is expected is not turned into an error reply; the
        // ClassCastException escapes handleRequest.
        assertThrows(ClassCastException.class, () -> reply(15, 10, 5L, Arrays.asList()));
        assertThrows(NullPointerException.class, () -> new IllegalStateReporter(11).handleRequest(null, new Callback(replies::add)));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void helpersThrowTheirMessagesAndBuildTimeDifferences() {
        // failWithValues appends both numbers after the prefix: "bad: " + 3 + 4 gives "bad: 34".
        // failAssertion and failState likewise append the number after the text.
        assertEquals("bad: 34", assertThrows(IllegalArgumentException.class, () -> IllegalStateReporter.failWithValues(3, 4, "bad: ")).getMessage());
        assertEquals("a1", assertThrows(AssertionError.class, () -> IllegalStateReporter.failAssertion(1, "a")).getMessage());
        assertEquals("s1", assertThrows(IllegalStateException.class, () -> IllegalStateReporter.failState(1, "s")).getMessage());
        assertEquals("arg", assertThrows(IllegalArgumentException.class, () -> IllegalStateReporter.failArgument("arg")).getMessage());
        Throwable cause = new Exception();
        // failWithCause builds the same text-then-number message and keeps the given Throwable as
        // the cause.
        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> IllegalStateReporter.failWithCause("c", 2, cause));
        assertEquals("c2", wrapped.getMessage());
        assertSame(cause, wrapped.getCause());
        assertThrows(UnsupportedException.class, IllegalStateReporter::throwUnsupported);

        Instant instant = Instant.ofEpochSecond(60);
        Duration duration = Duration.ofSeconds(5);
        // The two Instant helpers set zeroTime and the two Duration helpers set pausedDuration.
        // The timer flag is true for the timer kinds and false for the stopwatch kinds, and the
        // format is passed through.
        Notification.Metric.TimeDifference timer = IllegalStateReporter.timerDifference(instant, 1);
        assertTrue(timer.timer && timer.zeroTime == instant && timer.format == 1);
        Notification.Metric.TimeDifference pausedTimer = IllegalStateReporter.pausedTimerDifference(duration, 2);
        assertTrue(pausedTimer.timer && pausedTimer.pausedDuration == duration && pausedTimer.format == 2);
        Notification.Metric.TimeDifference stopwatch = IllegalStateReporter.stopwatchDifference(instant, 3);
        assertTrue(!stopwatch.timer && stopwatch.zeroTime == instant && stopwatch.format == 3);
        Notification.Metric.TimeDifference pausedStopwatch = IllegalStateReporter.pausedStopwatchDifference(duration, 4);
        assertTrue(!pausedStopwatch.timer && pausedStopwatch.pausedDuration == duration && pausedStopwatch.format == 4);
    }

    @Test
    public void comparatorOrdersByClosenessThenValueAndEncoderTellsItsOwner() {
        List<Integer> values = new ArrayList<>(Arrays.asList(7, 6, 3, 5, 4));
        ProximityComparator comparator = new ProximityComparator(5);
        // compare returns a wider type, hence the cast. Values sort by distance from 5 and then by
        // value: 5 (0), then 4 and 6 (1), then 3 and 7 (2).
        values.sort((a, b) -> (int) comparator.compare(a, b));
        assertEquals(Arrays.asList(5, 4, 6, 3, 7), values);
        assertEquals(0, comparator.compare(5, 5));

        int[] failures = {0};
        // onFailure treats the owner as a VideoEncoderTask and runs it; onSuccess accepts only an
        // EncoderConfig.
        VideoEncoderCallback callback = new VideoEncoderCallback((VideoEncoderTask) () -> failures[0]++);
        callback.onSuccess(new EncoderConfig());
        assertThrows(ClassCastException.class, () -> callback.onSuccess("config"));
        callback.onFailure(new IllegalStateException("no codec"));
        assertEquals(1, failures[0]);
        assertEquals("VideoEncoder configuration failed.", ShadowLog.getLogsForTag("VideoEncoderSession").get(0).msg);
        // The failure is logged before the owner is cast, so this call still adds the second log
        // entry checked on the next line.
        assertThrows(ClassCastException.class, () -> new VideoEncoderCallback(new Object()).onFailure(new Exception()));
        assertEquals(2, ShadowLog.getLogsForTag("VideoEncoderSession").size());
    }

    @Test
    public void viewsGetTheirHolderInsetsAndUnhandledKeys() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        // The property holder is cached per view: the same view gets the same holder, and a
        // different view gets another one.
        assertSame(view, ViewSupport.getViewPropertyHolder(view).view);
        assertSame(ViewSupport.getViewPropertyHolder(view), ViewSupport.getViewPropertyHolder(view));
        assertNotSame(ViewSupport.getViewPropertyHolder(view), ViewSupport.getViewPropertyHolder(new View(context)));

        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        List<WindowInsets> received = new ArrayList<>();
        view.setOnApplyWindowInsetsListener((v, given) -> {
            received.add(given);
            return WindowInsets.CONSUMED;
        });
        // The wrapped insets reach the view's own listener, and the listener's result comes back
        // wrapped.
        assertEquals(WindowInsets.CONSUMED, ViewSupport.applyWindowInsets(view, new WindowInsetsHost(insets)).toWindowInsets());
        assertEquals(Arrays.asList(insets), received);
        WindowInsetsHost none = new WindowInsetsHost(null);
        // A host wrapping null is returned as is, and the listener is not called, so received
        // stays at one entry.
        assertSame(none, ViewSupport.applyWindowInsets(view, none));
        assertEquals(1, received.size());

        int[] styleable = {android.R.attr.text};
        TypedArray attributes = context.obtainStyledAttributes(null, styleable, 0, 0);
        assertNull(ReflectionHelpers.getField(view, "mAttributeResolutionStacks"));
        // onViewCreated stores attribute-resolution data only while this debug flag is on; the
        // finally resets the flag for later tests.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            ViewSupport.onViewCreated(view, context, styleable, null, attributes, 0);
        } finally {
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
        }
        assertNotNull(ReflectionHelpers.getField(view, "mAttributeResolutionStacks"));

        FrameLayout parent = new FrameLayout(context);
        View tracked = new View(context);
        parent.addView(new View(context));
        parent.addView(tracked);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // At the runner's default SDK, dispatch returns false and leaves no listener tag on the
        // parent.
        assertFalse(ViewSupport.dispatchUnhandledKey(parent, down));
        assertNull(parent.getTag(R.id.tag_unhandled_key_listeners));
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 27 the fallback path runs. It returns false while no child is tracked, and true
        // once the tracked child is among the parent's views.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertFalse(ViewSupport.dispatchUnhandledKey(parent, down));
            ViewTagState.trackedViews.add(new WeakReference<>(tracked));
            assertTrue(ViewSupport.dispatchUnhandledKey(parent, down));
            // The shift key is also reported as handled, but only KEYCODE_A is recorded in
            // capturedKeys, so the map holds one entry.
            assertTrue(ViewSupport.dispatchUnhandledKey(parent, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
            ViewTagState state = (ViewTagState) parent.getTag(R.id.tag_unhandled_key_listeners);
            assertSame(tracked, state.capturedKeys.get(KeyEvent.KEYCODE_A).get());
            assertEquals(1, state.capturedKeys.size());
            // trackedViews is a static list shared across tests; once it is emptied, the same key
            // is no longer handled.
            ViewTagState.trackedViews.clear();
            assertFalse(ViewSupport.dispatchUnhandledKey(parent, down));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ViewTagState.trackedViews.clear();
        }
    }
}
