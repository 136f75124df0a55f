/*
 * Robolectric tests of the presence channel and HoldService. A hold given to setHold is started
 * only when the activity pauses, or at once if it is already in the background; it runs as a
 * foreground service whose notification uses the hold's title, text and stop label, and it ends on
 * the stop action, its cap expiring, a resume or a cleared hold, with each end pushed on the
 * presence events stream. Linger is a second mode, started on pause or left behind when a hold
 * ends, that ends on release or its own cap. Static state in HoldService and Analytics is reset
 * before each test.
 */
package uk.zenlevia.btwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.Analytics;
import unnamed.EngineMessenger;
import unnamed.HoldMode;

/** The presence channel, its events, and the hold and linger that MainActivity's pause starts. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    private static final String PRESENCE = "epic_wallet/presence";
    /**
     * A full hold request: reason names it in every event, capMs limits it to 60 s, and title,
     * text and stop fill the notification.
     */
    private static final Map<String, Object> HOLD = Map.of("reason", "send-1", "capMs", 60000,
            "title", "Sending", "text", "Keeping the send alive", "stop", "Stop");

    private ActivityController<MainActivity> controller;
    private EngineMessenger messenger;

    /** A new process for each test: the statics it keeps are reset, then the activity starts. */
    @Before
    public void start() {
        // These statics outlive a single test in one JVM, so they are reset by hand before the
        // activity is built.
        HoldService.instance = null;
        HoldService.state = HoldMode.NONE;
        Analytics.pendingHold = null;
        Analytics.lingerWanted = false;
        Analytics.networkCallbackRegistered = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().flutterEngine.dartExecutor.binaryMessenger;
        // Listening reaches the stream handler's onListen, which sets Analytics.eventSink, so
        // events land in messenger.events for lastEvent.
        messenger.listen(PRESENCE + "/events", null);
    }

    /** Runs the service that the app asked the platform to start, as the platform would. */
    private static ServiceController<HoldService> createdService() {
        // The test reads the start intent Robolectric recorded and builds the service from it,
        // checking it targets HoldService.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HoldService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(HoldService.class, intent).create();
    }

    private static ServiceController<HoldService> startedService() {
        // The first start command, with startId 1.
        return createdService().startCommand(0, 1);
    }

    /** The notification's stop button, as the platform delivers it. */
    private static void pressStop(ServiceController<HoldService> service) {
        // Delivers the stop action as a second start command, startId 2, on the same service.
        service.withIntent(new Intent(service.get(), HoldService.class).setAction("uk.zenlevia.btwallet.HOLD_STOP")).startCommand(0, 2);
    }

    private Map<?, ?> lastEvent() {
        // Events are pairs of stream name and payload; this returns the payload of the newest one.
        return (Map<?, ?>) messenger.events.get(messenger.events.size() - 1)[1];
    }

    @Test
    public void stateFollowsNetworkAndHold() {
        // Before any change the link is up, no hold runs, and network names the active network.
        Map<?, ?> state = (Map<?, ?>) messenger.send(PRESENCE, "state", null).value;
        assertEquals("up", state.get("link"));
        assertEquals("none", state.get("hold"));
        assertEquals(Analytics.activeNetwork.toString(), state.get("network"));

        Network network = Analytics.activeNetwork;
        ConnectivityManager connectivity = controller.get().getSystemService(ConnectivityManager.class);
        // Calling onLost on every registered callback reports the loss of the active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // Idling the main looper lets any work the callback posted run before the event is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network", lastEvent().get("event"));
        assertEquals("down", lastEvent().get("link"));
        state = (Map<?, ?>) messenger.send(PRESENCE, "state", null).value;
        // After the loss the state is down, with kind none and an empty network name.
        assertEquals(Map.of("link", "down", "kind", "none", "network", "", "hold", "none"), state);
        // A method the channel does not know replies notImplemented.
        assertEquals("notImplemented", messenger.send(PRESENCE, "keepAlive", null).status);
    }

    @Test
    public void pauseStartsHoldThatStopActionEnds() {
        messenger.send(PRESENCE, "setHold", HOLD);
        // setHold alone starts nothing while the activity is in front.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Pausing is what starts the service for the pending hold.
        controller.pause();
        ServiceController<HoldService> service = startedService();
        // The foreground notification is expected under id 4101, with the hold's title and text
        // and one action labelled by stop.
        assertEquals(4101, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Sending", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Keeping the send alive", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", notification.actions[0].title);
        assertEquals("started", lastEvent().get("event"));
        assertEquals("send-1", lastEvent().get("reason"));
        assertEquals("hold", ((Map<?, ?>) messenger.send(PRESENCE, "state", null).value).get("hold"));

        // The stop action ends the hold with outcome user, takes the service out of the
        // foreground, stops it and leaves the state NONE.
        pressStop(service);
        assertEquals(Map.of("event", "ended", "reason", "send-1", "outcome", "user"), lastEvent());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(HoldMode.NONE, HoldService.state);
    }

    @Test
    public void holdEndsOnExpiryAndOnResume() {
        messenger.send(PRESENCE, "setHold", HOLD);
        controller.pause();
        ServiceController<HoldService> service = startedService();
        // Idling past the 60 s cap runs the expiry, which pushes outcome expired and stops the
        // service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("expired", lastEvent().get("outcome"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The first service is destroyed so the second hold builds a new one.
        service.destroy();

        // Resuming, then setting a hold and pausing again, starts a new hold; the resume after
        // that ends it with outcome front.
        controller.resume();
        messenger.send(PRESENCE, "setHold", HOLD);
        controller.pause();
        startedService();
        assertEquals(HoldMode.HOLD, HoldService.state);
        controller.resume();
        assertEquals("front", lastEvent().get("outcome"));
        assertEquals(HoldMode.NONE, HoldService.state);
    }

    @Test
    public void refusedForegroundIsReported() {
        messenger.send(PRESENCE, "setHold", HOLD);
        controller.pause();
        ServiceController<HoldService> service = createdService();
        // Making startForeground throw stands for the platform refusing a foreground start; the
        // service then reports refused with outcome error, stops itself and returns to NONE.
        shadowOf(service.get()).setThrowInStartForeground(new IllegalStateException());
        service.startCommand(0, 1);
        assertEquals(Map.of("event", "refused", "reason", "send-1", "outcome", "error"), lastEvent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(HoldMode.NONE, HoldService.state);
    }

    @Test
    public void lingerFollowsPauseOrEndedHoldUntilReleaseOrExpiry() {
        // Linger is asked with a 30 s cap and no hold; pausing starts the service in LINGER mode,
        // and it keeps running until release.
        messenger.send(PRESENCE, "setLinger", Map.of("wanted", true, "capMs", 30000));
        controller.pause();
        ServiceController<HoldService> linger = startedService();
        assertEquals(HoldMode.LINGER, HoldService.state);
        assertFalse(shadowOf(linger.get()).isStoppedBySelf());
        // release stops a running linger.
        messenger.send(PRESENCE, "release", null);
        assertTrue(shadowOf(linger.get()).isStoppedBySelf());
        linger.destroy();

        // While in the background, setHold starts the hold at once; its end leaves a linger.
        messenger.send(PRESENCE, "setHold", HOLD);
        // The activity is still paused, so this start is recorded without another pause.
        ServiceController<HoldService> hold = startedService();
        // release does not end a running hold; the service keeps running.
        messenger.send(PRESENCE, "release", null);
        assertFalse(shadowOf(hold.get()).isStoppedBySelf());
        // Ending the hold while linger is still wanted turns the service into a linger instead of
        // stopping it.
        pressStop(hold);
        assertEquals(HoldMode.LINGER, HoldService.state);
        assertFalse(shadowOf(hold.get()).isStoppedBySelf());
        // The 30 s linger cap then runs out and the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shadowOf(hold.get()).isStoppedBySelf());
    }

    @Test
    public void setHoldWithoutReasonClearsPendingAndRunningHold() {
        messenger.send(PRESENCE, "setHold", HOLD);
        // A hold map without a reason clears the pending hold, so the later pause starts nothing.
        messenger.send(PRESENCE, "setHold", Map.of("capMs", 60000));
        assertNull(Analytics.pendingHold);
        controller.pause();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        messenger.send(PRESENCE, "setHold", HOLD);
        ServiceController<HoldService> hold = startedService();
        // A null hold also ends a running hold, leaving foreground and stopping the service, yet
        // pushes no ended event: the last event is still started.
        messenger.send(PRESENCE, "setHold", null);
        assertTrue(shadowOf(hold.get()).isForegroundStopped());
        assertTrue(shadowOf(hold.get()).isStoppedBySelf());
        assertEquals(HoldMode.NONE, HoldService.state);
        assertEquals("started", lastEvent().get("event"));
    }

    @Test
    public void startsAreDroppedInFront() {
        // A start command sent while the activity is in front is dropped: the service stops itself
        // and never sets instance or state.
        Intent intent = new Intent(controller.get(), HoldService.class).setAction("uk.zenlevia.btwallet.HOLD").putExtra("reason", "send-1");
        ServiceController<HoldService> service = Robolectric.buildService(HoldService.class, intent).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(HoldService.instance);
        assertEquals(HoldMode.NONE, HoldService.state);
    }
}
