/*
 * Runs a foreground service whose mode (NONE, HOLD, LINGER) lives in static fields shared across
 * the process. onStartCommand reads the intent's action and extras, drops hold and linger starts
 * while the app is in front, and dispatches to startHold, startLinger or endHold. startHold posts
 * the notification from buildNotification and arms the single expiry task on the main-thread
 * handler. endHold removes the notification and hands off to stopOrLinger, which either re-arms
 * the expiry for a notification-free linger window or stops. onDestroy cancels the pending expiry
 * and resets the shared state.
 */
package uk.zenlevia.btwallet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.Analytics;
import unnamed.DebugLog;
import unnamed.ExpiryTask;
import unnamed.HoldMode;
import unnamed.HoldRequest;

// Foreground service that keeps the process alive while a send is in flight,
// or for a linger window afterwards. The notification's title, text, button
// label, channel name and lifetime cap all come from the starting intent.
public final class HoldService extends Service {
	// Process-scoped handle to the running service, or null while stopped.
	// Only service-lifecycle code (onStartCommand/onDestroy) ever assigns it.
	public static HoldService instance;
	/**
	 * Process-wide mode: startHold sets HOLD and startLinger sets LINGER. endHold, a refused start
	 * while lingering, and onDestroy reset it to NONE.
	 */
	public static HoldMode state = HoldMode.NONE;

	public String holdReason; // the send holding the process, passed to reports
	public final Handler handler = new Handler(Looper.getMainLooper());
	// The single pending expiry (linger window or hold cap).
	public final ExpiryTask expiryTask = new ExpiryTask(22, this);

	// Detaches from the send-hold: the notification comes down and the
	// service winds down via the linger keep-alive or stops.
	public final void endHold(String outcome) {
		// Returns early outside HOLD, so a call after the hold has already ended does not log or
		// report a second time.
		if (state != HoldMode.HOLD) return;
		DebugLog.log("hold ended (" + outcome + ")", false);
		Analytics.report("ended", holdReason, outcome);
		// The notification comes down before state is cleared; stopOrLinger then decides whether
		// the process stays alive without one.
		stopForeground(STOP_FOREGROUND_REMOVE);
		holdReason = null;
		state = HoldMode.NONE;
		stopOrLinger();
	}

	// Enters the linger keep-alive window if configured (cap > 0 and the
	// app out of the front), otherwise stops.
	public final void stopOrLinger() {
		// Linger disabled, or a zero or negative lingerMs, means stop at once. For example,
		// lingerMs 30000 with the app in the background enters a 30-second linger.
		long cap = Analytics.lingerWanted ? Analytics.lingerMs : 0;
		if (cap > 0 && !Analytics.isInFront()) {
			startLinger(cap);
		} else {
			stopSelf();
		}
	}

	public final Notification buildNotification(HoldRequest request) {
		String title = request.title;
		String text = request.text;
		String stopLabel = request.stopLabel;
		// Request codes 0 and 1 keep the tap and stop PendingIntents distinct, so neither
		// overwrites the other.
		PendingIntent tap = PendingIntent.getActivity(this, 0,
			new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// The button ends the hold only.
		PendingIntent stop = PendingIntent.getService(this, 1,
			new Intent(this, HoldService.class).setAction("uk.zenlevia.btwallet.HOLD_STOP"),
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = getSystemService(NotificationManager.class);
			// The channel name falls back to the title, then to the channel id.
			String channelName = request.channelName;
			// For example, an empty channel and the title "Sending" give the channel name
			// "Sending"; if both are empty, the channel id is used.
			if (channelName.length() == 0) channelName = title;
			if (channelName.length() == 0) channelName = "send_wait";
			NotificationChannel ch = new NotificationChannel(
				"send_wait", channelName, NotificationManager.IMPORTANCE_LOW);
			ch.setShowBadge(false);
			if (nm != null) nm.createNotificationChannel(ch);
			builder = new Notification.Builder(this, "send_wait");
		} else {
			builder = new Notification.Builder(this).setPriority(Notification.PRIORITY_LOW);
		}
		builder.setSmallIcon(R.drawable.ic_stat_notify)
			.setColor(getColor(R.color.holdAccent))
			.setContentTitle(title)
			.setContentIntent(tap)
			.setOngoing(true)
			.setOnlyAlertOnce(true)
			.setShowWhen(false)
			.setCategory(Notification.CATEGORY_PROGRESS);
		// An empty text or stop label leaves that line or button out rather than showing it blank.
		if (text.length() > 0) {
			builder.setContentText(text);
		}
		if (stopLabel.length() > 0) {
			builder.addAction(new Notification.Action.Builder(
				Icon.createWithResource(this, R.drawable.ic_stat_notify),
				stopLabel, stop).build());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Show the notification immediately.
			builder.setForegroundServiceBehavior(
				Notification.FOREGROUND_SERVICE_IMMEDIATE);
		}
		return builder.build();
	}

	// Begins a send hold. The expiry cap comes from the request and is
	// floored at one second.
	public final void startHold(HoldRequest request) {
		String reason = request.reason;
		try {
			Notification n = buildNotification(request);
			// From API 29 the foreground service type is passed explicitly. Every hold uses
			// notification id 4101, so a new hold replaces the existing notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(4101, n,
					ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
			} else {
				startForeground(4101, n);
			}
		} catch (Exception e) {
			// startForeground refused: report it and wind down according to
			// the current state.
			DebugLog.log("startForeground refused: " + e.getClass().getSimpleName(), true);
			Analytics.report("refused", reason, "error");
			// NONE: nothing is running, so the service winds down. HOLD: the earlier hold's
			// notification and expiry stay armed. LINGER: the service leaves linger and reruns
			// stopOrLinger, which may start a fresh linger of the configured length.
			switch (state) {
				case NONE:
					stopOrLinger();
					break;
				case HOLD: // the running hold stays
					break;
				case LINGER:
					stopForeground(STOP_FOREGROUND_REMOVE);
					holdReason = null;
					state = HoldMode.NONE;
					stopOrLinger();
					break;
			}
			return;
		}
		// State changes only after startForeground succeeds, so a refusal leaves the previous mode
		// for the switch above to act on.
		state = HoldMode.HOLD; holdReason = reason;
		long timeout = request.capMs;
		// For example, capMs 0 (a missing extra) or 250 gives a 1000 ms expiry, while 60000 stays
		// 60000.
		if (timeout < 1000) timeout = 1000; // floor: see the method comment
		// Cancelling before posting keeps at most one expiry pending, so a new hold or linger
		// replaces the old deadline instead of adding a second one.
		handler.removeCallbacks(expiryTask);
		handler.postDelayed(expiryTask, timeout);
		DebugLog.log("hold started (" + reason + ")", false);
		Analytics.report("started", reason, null);
	}

	// Enters the notification-free linger keep-alive window.
	public final void startLinger(long capMs) {
		// A non-positive cap means there is no linger window at all.
		if (capMs <= 0) { stopSelf(); return; }
		// No send holds the process during linger, so the reason is cleared and no notification is
		// posted.
		state = HoldMode.LINGER; holdReason = null;
		long postMs = capMs < 1000 ? 1000 : capMs; // same floor as HOLD
		handler.removeCallbacks(expiryTask);
		handler.postDelayed(expiryTask, postMs);
		DebugLog.log("linger started", false);
	}

	@Override public final IBinder onBind(Intent intent) { return null; } // unbound service

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Hold and linger starts are dropped while the app is in front;
		// stopping is always allowed.
		String action = intent != null ? intent.getAction() : null;
		if ("uk.zenlevia.btwallet.HOLD".equals(action)
			|| "uk.zenlevia.btwallet.LINGER".equals(action)) {
			if (Analytics.isInFront()) {
				DebugLog.log("start dropped (in front)", false);
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		// Set after the in-front check, so a dropped start never publishes this instance.
		instance = this;
		// A null intent or one with no action gives the service nothing to do.
		if (action == null) { stopSelf(); return START_NOT_STICKY; }
		switch (action) {
			case "uk.zenlevia.btwallet.HOLD_STOP":
				// User hit the notification's button: detach from the hold.
				if (state == HoldMode.HOLD) endHold("user");
				else stopSelf();
				break;
			case "uk.zenlevia.btwallet.HOLD":
				// Missing string extras become empty strings, which buildNotification treats as
				// omitted. A missing capMs becomes 0 and is floored to one second.
				startHold(new HoldRequest(
					intent.getStringExtra("reason") != null ? intent.getStringExtra("reason") : "", intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "", intent.getStringExtra("text") != null ? intent.getStringExtra("text") : "", intent.getStringExtra("stop") != null ? intent.getStringExtra("stop") : "", intent.getStringExtra("channel") != null ? intent.getStringExtra("channel") : "", intent.getLongExtra("capMs", 0)));
				break;
			case "uk.zenlevia.btwallet.LINGER":
				startLinger(intent.getLongExtra("capMs", 0));
				break;
			default: stopSelf();
		}
		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed.
		return START_NOT_STICKY;
	}

	// The task was swiped away: stop and end the process.
	@Override
	public final void onTaskRemoved(Intent rootIntent) {
		DebugLog.log("task removed (swiped away), process ends", false);
		stopForeground(STOP_FOREGROUND_REMOVE);
		stopSelf();
		super.onTaskRemoved(rootIntent);
		// Killing the process after stopSelf ends everything in it, not only this service.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// The system's foreground-service time limit was reached.
	@Override
	public final void onTimeout(int startId, int fgsType) {
		// Only a running hold is logged and reported; a linger that hits the limit stops silently.
		if (state == HoldMode.HOLD) {
			DebugLog.log("hold ended (limit)", false);
			Analytics.report("ended", holdReason, "limit");
		}
		stopForeground(STOP_FOREGROUND_REMOVE);
		stopSelf();
	}

	@Override
	public final void onDestroy() {
		handler.removeCallbacks(expiryTask);
		// The identity check stops the destruction of an older instance from clearing the state of
		// a newer one.
		if (instance == this) { instance = null; state = HoldMode.NONE; }
		DebugLog.log("stopped", false);
		super.onDestroy();
	}
}
