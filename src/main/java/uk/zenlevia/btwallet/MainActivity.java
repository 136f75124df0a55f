/*
 * Hosts a Flutter UI and, in configureFlutterEngine, binds a set of named method and event
 * channels on the engine's messenger, keeping some of them in fields so later intents can be
 * pushed to Dart. Incoming links and plain text are filtered by extractSharedText, and shared
 * files by extractIncomingPayload; a result that arrives before its channel exists is parked in
 * pendingLink or pendingIncoming. Lifecycle callbacks toggle FLAG_SECURE, clear a sensitive
 * clipboard entry whose expiry is kept in shared preferences, and start or clear hold work through
 * static state in Analytics and HoldService. Presence bindings in Analytics are static, so each
 * teardown path removes them only while Analytics still points at this activity.
 */
package uk.zenlevia.btwallet;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import unnamed.FlutterFragment;
import unnamed.FlutterFragmentActivity;
import unnamed.DebugLog;
import unnamed.EngineMessenger;
import unnamed.ContextHandlerCallback;
import unnamed.HoldRequest;
import unnamed.ContextCallback;
import unnamed.HoldMode;
import unnamed.StringMatching;
import unnamed.EventChannel;
import unnamed.NetworkTuple;
import unnamed.ChannelHandler;
import unnamed.ChannelResult;
import unnamed.IllegalStateReporter;
import unnamed.FlutterEngine;
import unnamed.ApkInstallPlugin;
import unnamed.TimeSeriesBuilder;
import unnamed.MethodCall;
import unnamed.MethodResult;
import unnamed.StringUtils;
import unnamed.BinaryMessenger;
import unnamed.PresenceNetworkCallback;
import unnamed.Analytics;
import unnamed.GeneratedPluginRegister;
import unnamed.Charsets;
import unnamed.MapBuilder;
import unnamed.PinWrapHandler;
import unnamed.StringParts;
import unnamed.KeyValuePair;

public final class MainActivity extends FlutterFragmentActivity {
    public static final int NO_FLAGS = 0;
    /**
     * Null until configureFlutterEngine sets it; onNewIntent checks for null to decide whether to
     * forward a payload now or park it.
     */
    public BinaryMessenger slateChannel;
    /**
     * Holds a payload found in the launch intent, or one from onNewIntent that arrived before
     * slateChannel existed.
     */
    public Map<String, Object> pendingIncoming;
    /**
     * Holds a link found at launch, or one from onNewIntent that arrived before linkChannel
     * existed.
     */
    public String pendingLink;
    public BinaryMessenger linkChannel;
    /**
     * Assigned in onCreate before super.onCreate runs, so any code called during it already sees
     * whether state was restored.
     */
    public boolean restoredFromState;
    /**
     * When true, updateSecureFlag leaves the window flag alone, so the choice made through
     * setSecure survives pause and resume.
     */
    public boolean secureWindow;
    /**
     * Non-null only between configureFlutterEngine and onDestroy; onDestroy uses it to decide
     * whether to reset ApkInstallPlugin.installHandler.
     */
    public ApkInstallPlugin updater;
    /**
     * Replaced on each engine configuration; the previous one's executor is shut down first.
     */
    public PinWrapHandler pinWrap;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterFragment fragment = flutterFragment;
        if (fragment == null) {
            // Falls back to a lookup by the "flutter_fragment" tag when the field is null.
            fragment = (FlutterFragment) mFragments.mHost.mFragmentManager.findFragmentByTag("flutter_fragment");
        }
        // Plugins are registered here unless the host supplied an already configured engine
        if (fragment == null || !fragment.delegate.isFlutterEngineFromHost) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }
        // Notification channels exist only from Android 8.0, so the "transactions" channel is
        // deleted only there, and only if the service is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.deleteNotificationChannel("transactions");
            }
        }
        // Every channel below is built on this one messenger from the engine's Dart executor.
        EngineMessenger messenger = flutterEngine.dartExecutor.binaryMessenger;
        new BinaryMessenger(messenger, "epic_wallet/secure_screen").setMethodCallHandler(new ChannelHandler(this, 0));
        new BinaryMessenger(messenger, "epic_wallet/app_task").setMethodCallHandler(new ChannelHandler(this, 1));
        BinaryMessenger slate = new BinaryMessenger(messenger, "epic_wallet/incoming_slate");
        slate.setMethodCallHandler(new ChannelHandler(this, 2));
        // Kept so onNewIntent can send later payloads straight to Dart.
        slateChannel = slate;
        // The payload and the link are skipped when state was restored or the task was relaunched
        // from recents, because the same old intent would otherwise be handled again.
        boolean freshIntent = !restoredFromState && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0;
        // The payload is read from the launch intent before the link branch below strips data and
        // EXTRA_TEXT from it. The null check keeps an earlier pending payload when this intent
        // carries none.
        Map<String, Object> firstPayload = freshIntent ? extractIncomingPayload(getIntent()) : null;
        if (firstPayload != null) {
            pendingIncoming = firstPayload;
        }
        BinaryMessenger link = new BinaryMessenger(messenger, "epic_wallet/incoming_link");
        link.setMethodCallHandler(new ChannelHandler(this, 3));
        linkChannel = link;
        if (freshIntent) {
            String shared = extractSharedText(getIntent());
            if (shared != null) {
                pendingLink = shared;
                // A copy without data and EXTRA_TEXT replaces the intent, so a later getIntent()
                // no longer yields the link already taken into pendingLink.
                Intent clean = new Intent(getIntent()).setData(null);
                clean.removeExtra(Intent.EXTRA_TEXT);
                setIntent(clean);
            }
        }
        new BinaryMessenger(messenger, "epic_wallet/tor").setMethodCallHandler(new ChannelHandler(this, 4));
        new BinaryMessenger(messenger, "epic_wallet/browser").setMethodCallHandler(new ChannelHandler(this, 5));
        Context exitContext = this.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The exit-reasons handler receives the application context and a Handler on the main
        // looper.
        new BinaryMessenger(messenger, "epic_wallet/exit_reasons").setMethodCallHandler(new ContextHandlerCallback(4, exitContext, mainHandler));
        new BinaryMessenger(messenger, "epic_wallet/moment_sound").setMethodCallHandler(new ContextCallback(17, this.getApplicationContext()));
        BinaryMessenger updaterChannel = new BinaryMessenger(messenger, "epic_wallet/updater");
        // The plugin gets both this activity and its own channel and is kept in updater for
        // onDestroy.
        ApkInstallPlugin apkInstallPlugin = new ApkInstallPlugin(this, updaterChannel);
        updaterChannel.setMethodCallHandler(apkInstallPlugin);
        updater = apkInstallPlugin;
        // The presence bindings are static and may still belong to an earlier activity, so they
        // are detached and nulled before this activity binds itself.
        BinaryMessenger oldPresence = Analytics.presenceChannel;
        if (oldPresence != null) {
            oldPresence.setMethodCallHandler(null);
        }
        Analytics.presenceChannel = null;
        EventChannel oldEvents = Analytics.presenceEvents;
        if (oldEvents != null) {
            oldEvents.setStreamHandler(null);
        }
        Analytics.presenceEvents = null;
        Analytics.eventSink = null;
        Analytics.boundActivity = null;
        Analytics.boundActivity = this;
        Context applicationContext = this.getApplicationContext();
        Analytics.context = applicationContext;
        // The flag makes registration happen once per process. It is set only after registration
        // succeeds, so a refused registration is tried again on the next configuration.
        if (!Analytics.networkCallbackRegistered) {
            ConnectivityManager connectivity = applicationContext.getSystemService(ConnectivityManager.class);
            if (connectivity != null) {
                // Seeds Analytics with the current network before any callback fires. With no
                // active network, the earlier networkKind stays as it was.
                Network activeNetwork = connectivity.getActiveNetwork();
                if (activeNetwork != null) {
                    Analytics.activeNetwork = activeNetwork;
                    Analytics.networkKind = Analytics.describeCapabilities(connectivity.getNetworkCapabilities(activeNetwork));
                }
                // The three parts of the tuple are copied into separate static fields.
                NetworkTuple info = Analytics.readNetworkInfo();
                Analytics.networkInfoFirst = (String) info.first;
                Analytics.networkInfoSecond = (String) info.second;
                Analytics.networkInfoThird = (String) info.third;
                PresenceNetworkCallback callback = new PresenceNetworkCallback();
                try {
                    // Registration can throw a RuntimeException; it is caught, and only the
                    // exception class name is logged.
                    connectivity.registerDefaultNetworkCallback(callback);
                    Analytics.networkCallbackRegistered = true;
                } catch (RuntimeException e) {
                    Log.w("Presence", "network callback refused: ".concat(e.getClass().getSimpleName()));
                }
            }
        }
        BinaryMessenger presenceChannel = new BinaryMessenger(messenger, "epic_wallet/presence");
        presenceChannel.setMethodCallHandler(new IllegalStateReporter(22));
        // Stored in Analytics so onDestroy and cleanUpFlutterEngine can later detach this handler.
        Analytics.presenceChannel = presenceChannel;
        EventChannel eventChannel = new EventChannel(messenger, "epic_wallet/presence/events");
        eventChannel.setStreamHandler(new TimeSeriesBuilder(22));
        Analytics.presenceEvents = eventChannel;
        // Reconfiguring replaces the handler. ExecutorService.shutdown lets queued tasks finish
        // but accepts no new ones.
        PinWrapHandler previous = pinWrap;
        if (previous != null) {
            previous.executor.shutdown();
        }
        Context pinContext = this.getApplicationContext();
        // The handler is built from the application context rather than the activity.
        PinWrapHandler codec = new PinWrapHandler(Objects.requireNonNull(pinContext.getApplicationContext()));
        new BinaryMessenger(messenger, "epic_wallet/pin_wrap").setMethodCallHandler(codec);
        pinWrap = codec;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated from saved state.
        restoredFromState = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Passing false removes FLAG_SECURE again after onPause or onUserLeaveHint added it,
        // unless secureWindow is set or the device runs Android 13 or later.
        updateSecureFlag(false);
        // Resume is one of several points that check whether a copied secret has expired.
        clearSensitiveClipboard(false);
        // Resetting paused lets the next onPause run its hold logic again.
        Analytics.paused = false;
        HoldMode mode = HoldService.state;
        // Any running hold mode is logged and cleared on return to the foreground. Only HOLD mode
        // sends an "ended" event, with a null tag when no service instance exists.
        if (mode != HoldMode.NONE) {
            HoldService service = HoldService.instance;
            String holdTag = service != null ? service.holdReason : null;
            Analytics.log("activity resumed: service " + mode.label + " stopped");
            DebugLog.clearHold(this);
            if (mode == HoldMode.HOLD) {
                Analytics.report("ended", holdTag, "front");
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Read once before super.onDestroy. It is true during a recreation such as rotation, which
        // skips both the hold clearing and the process kill.
        boolean changing = isChangingConfigurations();
        if (!changing) {
            DebugLog.clearHold(this);
        }
        // The static install handler is reset only when this activity had set up an updater.
        if (updater != null) {
            ApkInstallPlugin.installHandler = null;
        }
        updater = null;
        // The identity check keeps a late onDestroy of an older activity from unbinding channels
        // that a newer activity already owns.
        if (Analytics.boundActivity == this) {
            BinaryMessenger channel = Analytics.presenceChannel;
            if (channel != null) {
                channel.setMethodCallHandler(null);
            }
            Analytics.presenceChannel = null;
            EventChannel events = Analytics.presenceEvents;
            if (events != null) {
                events.setStreamHandler(null);
            }
            Analytics.presenceEvents = null;
            Analytics.eventSink = null;
            Analytics.boundActivity = null;
        }
        super.onDestroy();
        if (!changing) {
            // When the activity is really finishing, its own process is killed after
            // super.onDestroy returns.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public final void onUserLeaveHint() {
        // FLAG_SECURE is set before the app leaves the foreground, so the recents thumbnail is
        // captured without content, subject to the same Android 13 and secureWindow exceptions.
        updateSecureFlag(true);
        super.onUserLeaveHint();
    }

    @Override
    public final void onPause() {
        // Pause secures the window as well, which covers leaving without a user-leave hint.
        updateSecureFlag(true);
        clearSensitiveClipboard(false);
        // The paused guard makes the hold logic below run once per pause; onResume clears it.
        if (!Analytics.paused) {
            Analytics.paused = true;
            HoldRequest hold = Analytics.pendingHold;
            long remaining;
            if (hold != null) {
                // For example, a deadline of 60000 with elapsedRealtime at 45000 leaves 15000 ms,
                // logged as "15 s left". A deadline already past gives a value of zero or less and
                // falls through to the linger branch.
                remaining = hold.capMs - SystemClock.elapsedRealtime();
            } else {
                remaining = 0L;
            }
            if (hold != null && remaining > 0L) {
                Analytics.log("activity paused: hold " + hold.reason + " asked, " + remaining / 1000L + " s left");
                Analytics.startHold(this, hold, remaining);
            } else {
                long linger;
                // Linger applies only when it is enabled and lingerMs is positive; the assignment
                // inside the condition captures the value for the log.
                if (Analytics.lingerWanted && (linger = Analytics.lingerMs) > 0L) {
                    Analytics.log("activity paused: linger " + linger / 1000L + " s asked");
                    long capMs = Analytics.lingerMs;
                    // The service is started only when no instance exists; the intent carries the
                    // LINGER action and the cap in milliseconds.
                    if (HoldService.instance == null) {
                        Intent intent = new Intent(this, HoldService.class).setAction("uk.zenlevia.btwallet.LINGER")
                                .putExtra("capMs", capMs);
                        try {
                            // startService can throw, for example when the platform refuses a
                            // start. The failure is logged by exception class name and the pause
                            // continues.
                            startService(intent);
                        } catch (Exception e) {
                            DebugLog.log("start refused: ".concat(e.getClass().getSimpleName()), true);
                        }
                    }
                } else {
                    Analytics.log("activity paused: no hold, no linger");
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus retries the clipboard clear, which on Android 10 and later only
            // works while the window has focus.
            clearSensitiveClipboard(false);
        }
    }

    /** Clears a secret we copied once its expiry passes */
    public final void clearSensitiveClipboard(boolean force) {
        SharedPreferences prefs = this.getSharedPreferences("wfe_secret_clip", MODE_PRIVATE);
        // A copiedAt of -1 means no secret is recorded. The record is removed after each clear
        // attempt that gets through.
        long copiedAt = prefs.getLong("copiedAt", -1L);
        if (copiedAt >= 0) {
            long elapsed = System.currentTimeMillis() - copiedAt;
            // A clear happens when forced, when the wall clock moved backwards so that elapsed is
            // negative, or when elapsed has reached clearAfter. For example, a copy at 1000 with
            // clearAfter 30000 checked at 31000 gives elapsed 30000, so the clip is cleared. A
            // missing clearAfter reads as 0, which clears at the first check.
            if (force || 0 > elapsed || elapsed >= prefs.getLong("clearAfter", 0L)) {
                // Android 10 and later deny clipboard access to apps without focus. Returning
                // keeps the record, so a later focus gain can retry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !this.hasWindowFocus()) {
                    return;
                }
                try {
                    ClipboardManager manager = (ClipboardManager) this.getSystemService("clipboard");
                    long ours = prefs.getLong("clipStamp", -1L);
                    ClipDescription desc = manager.getPrimaryClipDescription();
                    // The clip is cleared only if it still looks like ours: its timestamp matches
                    // the stamp saved at copy time. It is also cleared when no stamp was saved,
                    // when there is no description, or below Android 8.0, where timestamps are
                    // unavailable.
                    boolean stillOurs = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ours < 0 || desc == null || desc.getTimestamp() == ours;
                    if (stillOurs) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // clearPrimaryClip exists from Android 9; older versions overwrite the
                            // clip with empty plain text instead.
                            manager.clearPrimaryClip();
                        } else {
                            manager.setPrimaryClip(ClipData.newPlainText("", ""));
                        }
                    }
                    // The record is removed even when the clip no longer matched, so a clip that
                    // was replaced is never retried. If an exception is thrown before this point,
                    // the record stays and a later check tries again.
                    prefs.edit().clear().apply();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void updateSecureFlag(boolean enabled) {
        // On Android 13 and later, window previews are handled through setRecentsScreenshotEnabled
        // in hidePreview, so this method does nothing there. When secureWindow is set, the flag
        // stays as setSecure left it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || secureWindow) {
            return;
        }
        if (enabled) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link or shared text takes precedence; a file payload is looked for only when the
        // intent has neither.
        String link = extractSharedText(intent);
        if (link != null) {
            // The value is sent to Dart at once if its channel is bound, and parked in the pending
            // field otherwise.
            BinaryMessenger channel = linkChannel;
            if (channel == null) {
                pendingLink = link;
            } else {
                channel.invokeMethod("link", link, new ChannelResult(this, link, 0));
            }
        } else {
            Map<String, Object> incoming = extractIncomingPayload(intent);
            if (incoming == null) {
                return;
            }
            BinaryMessenger channel = slateChannel;
            if (channel == null) {
                pendingIncoming = incoming;
            } else {
                channel.invokeMethod("incoming", incoming, new ChannelResult(this, incoming, 1));
            }
        }
    }

    public final Map<String, Object> extractIncomingPayload(Intent intent) {
        // Returns null whenever the intent already yields a link or text, so one intent never
        // produces both a link and a payload.
        String tx = extractSharedText(intent);
        Map<String, Object> payload = null;
        if (tx == null) {
            Uri intentData;
            String rawScheme;
            String scheme = null;
            if (intent != null && (intentData = intent.getData()) != null && (rawScheme = intentData.getScheme()) != null) {
                scheme = rawScheme.toLowerCase(Locale.ROOT);
            }
            // VIEW intents with the epic, epiccash, epic-signin or https schemes count as links
            // and are never read as files, even when extractSharedText rejected them.
            if (!(StringUtils.equalsNullSafe(intent != null ? intent.getAction() : null, Intent.ACTION_VIEW) && (StringUtils.equalsNullSafe(scheme, "epic") || StringUtils.equalsNullSafe(scheme, "epiccash") || StringUtils.equalsNullSafe(scheme, "epic-signin") || StringUtils.equalsNullSafe(scheme, "https")))) {
                Uri uri = null;
                String action = (intent != null ? intent.getAction() : null);
                if (action != null) {
                    // VIEW takes the URI from the intent data, and SEND takes it from
                    // EXTRA_STREAM. The typed getParcelableExtra overload is only available from
                    // Android 13.
                    if (action.equals(Intent.ACTION_VIEW)) {
                        uri = intent.getData();
                    } else if (action.equals(Intent.ACTION_SEND)) {
                        uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class) : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                }
                if (uri != null) {
                    String uriScheme = uri.getScheme();
                    if (uriScheme != null) {
                        uriScheme = uriScheme.toLowerCase(Locale.ROOT);
                    }

                    String authority;
                    boolean foreignContent = false;
                    // Only content URIs are read. foreignContent becomes true when the provider's
                    // package differs from this app's, including when the provider cannot be
                    // resolved and ownerPkg stays null. Other schemes leave the payload null.
                    if (StringUtils.equalsNullSafe(uriScheme, "content") && (authority = uri.getAuthority()) != null) {
                        String ownerPkg = null;
                        try {
                            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
                            ownerPkg = (info != null ? info.packageName : null);
                        } catch (Exception e) {
                        }
                        if (!StringUtils.equalsNullSafe(ownerPkg, getPackageName())) {
                            foreignContent = true;
                        }
                    }

                    if (foreignContent) {
                        try {
                            // The name defaults to the last path segment, or "transaction.tx" when
                            // the URI has none. It is replaced below by the provider's
                            // _display_name when one is returned.
                            String displayName = uri.getLastPathSegment();
                            if (displayName == null) {
                                displayName = "transaction.tx";
                            }

                            Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        String queriedName = cursor.getString(0);
                                        if (queriedName != null) {
                                            displayName = queriedName;
                                        }
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }

                            InputStream stream = getContentResolver().openInputStream(uri);
                            if (stream != null) {
                                byte[] bytes;
                                try {
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    byte[] buf = new byte[8192];
                                    // Reads in chunks of at most 8192 bytes until EOF or 1048577
                                    // bytes. Reading one byte past the 1048576 limit lets the size
                                    // check tell a file of exactly that size from a larger one.
                                    // For example, a 2 MiB file stops at 1048577 bytes and returns
                                    // null.
                                    while (out.size() < 1048577) {
                                        // Shrinking the last chunk keeps the buffer from growing
                                        // past 1048577 bytes.
                                        int chunk = Math.min(8192, 1048577 - out.size());
                                        int read = stream.read(buf, 0, chunk);
                                        if (read < 0) break;
                                        out.write(buf, 0, read);
                                    }
                                    bytes = out.toByteArray();
                                } finally {
                                    stream.close();
                                }

                                // Returning null from inside the try skips the payload entirely
                                // for oversized content.
                                if (bytes.length > 1048576) return null;

                                // Keeps the part after the last '/', with displayName itself
                                // passed as the fallback.
                                String senderName = StringParts.substringAfterLast(displayName, '/', displayName);
                                // The bytes are decoded as UTF-8 text; invalid sequences do not
                                // throw here.
                                String body = new String(bytes, Charsets.UTF_8);

                                // Dart receives the payload under two keys: "name" for the file
                                // name and "text" for the decoded content.
                                payload = MapBuilder.mapOf(new KeyValuePair<>("name", senderName), new KeyValuePair<>("text", body));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return payload;
    }

    /**
     * Returns a VIEW link with an accepted scheme, or plain text from a SEND intent. Any result
     * that is blank or longer than 8192 characters becomes null.
     */
    public static String extractSharedText(Intent intent) {
        String text;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null) {
            // The hash test narrows the action before equals confirms it, so an action with a
            // colliding hash is still rejected.
            int hash = action.hashCode();
            if (hash != -1173264947) {
                if (hash == -1173171990 && action.equals(Intent.ACTION_VIEW)) {
                    Uri data = intent.getData();
                    if (data == null) {
                        return null;
                    }
                    String rawScheme = data.getScheme();
                    String schemeLower = rawScheme != null ? rawScheme.toLowerCase(Locale.ROOT) : null;
                    if (schemeLower != null) {
                        // The three epic schemes are accepted whatever their path, and the full
                        // data string is returned.
                        switch (schemeLower) {
                            case "epic-signin":
                                text = intent.getDataString();
                                break;
                            case "epiccash":
                                text = intent.getDataString();
                                break;
                            case "epic":
                                text = intent.getDataString();
                                break;
                            case "https": {
                                String path = data.getPath();
                                if (path != null) {
                                    // Drop trailing slashes
                                    int end = path.length();
                                    // Stripping trailing slashes makes "/pair/" match "/pair" and
                                    // turns "/" into an empty path, which no rule accepts.
                                    while (end > 0 && path.charAt(end - 1) == '/') {
                                        end--;
                                    }
                                    path = path.subSequence(0, end).toString();
                                }
                                boolean accepted = true;
                                boolean hasFragment = false;
                                if (StringUtils.equalsNullSafe(path, "/pair") || StringUtils.equalsNullSafe(path, "/link")) {
                                    String fragment = data.getEncodedFragment();
                                    hasFragment = fragment != null && fragment.length() != 0;
                                }
                                if (!hasFragment) {
                                    if (StringUtils.equalsNullSafe(path, "/signin")) {
                                        String query = data.getEncodedQuery();
                                        if (query == null || query.length() == 0) {
                                            accepted = false;
                                        }
                                    } else {
                                        accepted = false;
                                    }
                                }
                                if (accepted) {
                                    text = intent.getDataString();
                                } else {
                                    text = null;
                                }
                                break;
                            }
                            default:
                                text = null;
                                break;
                        }
                    } else {
                        text = null;
                    }
                } else {
                    text = null;
                }
            } else if (action.equals("android.intent.action.SEND")) {
                // SEND is accepted only for a text/plain type, compared in lower case, with no
                // EXTRA_STREAM. Shared files are left to extractIncomingPayload.
                boolean isValid = false;
                String type = intent.getType();
                if (type != null) {
                    type = type.toLowerCase(Locale.ROOT);
                    if (StringMatching.startsWith(type, "text/plain", false)) {
                        boolean hasStream;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            hasStream = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class) != null;
                        } else {
                            hasStream = intent.getParcelableExtra(Intent.EXTRA_STREAM) != null;
                        }
                        isValid = !hasStream;
                    }
                }
                if (isValid) {
                    text = intent.getStringExtra(Intent.EXTRA_TEXT);
                } else {
                    text = null;
                }
            } else {
                text = null;
            }
        } else {
            text = null;
        }
        if (text == null) return null;
        // Length is counted in UTF-16 chars, so 8192 is the most that passes.
        if (StringParts.isBlank(text) || text.length() > 8192) {
            return null;
        }
        return text;
    }

    /**
     * Dispatches on the method name; any name not listed ends in notImplemented.
     */
    public static void handleSecureScreen(MainActivity activity, MethodCall call, MethodResult result) {
        Object arguments = call.arguments;
        String method = call.method;
        if (method.equals("setSecure")) {
            // Only an argument equal to Boolean.TRUE enables secure mode. Null, false or any other
            // value clears it, and updateSecureFlag then takes over again on pause and resume.
            activity.secureWindow = StringUtils.equalsNullSafe(arguments, Boolean.TRUE);
            if (activity.secureWindow) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            result.success(null);
            return;
        }
        if (method.equals("hidePreview")) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                // Screenshots for recents are turned off when the argument is TRUE. The reply
                // tells Dart whether the call was supported at all.
                activity.setRecentsScreenshotEnabled(!StringUtils.equalsNullSafe(arguments, Boolean.TRUE));
            }
            result.success(sdk >= Build.VERSION_CODES.TIRAMISU);
            return;
        }
        if (!method.equals("copySensitive")) {
            if (method.equals("clearSensitive")) {
                // Forcing skips the expiry check but not the match against the saved stamp, nor
                // the focus rule on Android 10 and later.
                activity.clearSensitiveClipboard(true);
                result.success(null);
                return;
            }
            if (method.equals("keepScreenOn")) {
                // The window flag is added only for a TRUE argument and removed otherwise.
                if (StringUtils.equalsNullSafe(arguments, Boolean.TRUE)) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                return;
            }
            if (method.equals("openAppSettings")) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                try {
                    activity.startActivity(intent);
                    // Replies true when the settings screen was started, and false if
                    // startActivity threw.
                    result.success(true);
                } catch (Exception e) {
                    result.success(false);
                }
                return;
            }
            result.notImplemented();
            return;
        }
        // The text is required; clearAfterMs is optional and may arrive as any Number, which is
        // converted to long.
        String text = (String) call.argument("text");
        Number number = (Number) call.argument("clearAfterMs");
        Long clearAfterMs = (number != null ? number.longValue() : null);
        if (text == null) {
            result.success(false);
            return;
        }
        try {
            ClipboardManager manager = (ClipboardManager) activity.getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("", text);
            ClipDescription description = clip.getDescription();
            PersistableBundle bundle = new PersistableBundle();
            // Marks the clip as sensitive in its description extras before it is placed on the
            // clipboard.
            bundle.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            description.setExtras(bundle);
            manager.setPrimaryClip(clip);
            // Without clearAfterMs no record is written, so this copy is never cleared
            // automatically. A record from an earlier copy stays in place.
            if (clearAfterMs != null) {
                long clearMs = clearAfterMs;
                long stamp = -1L;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // The timestamp is read back after setPrimaryClip so a later clear can
                        // check the clip is still ours. It stays -1 below Android 8.0 or on
                        // failure, and -1 later means clearing without that check.
                        ClipDescription desc = manager.getPrimaryClipDescription();
                        if (desc != null) {
                            stamp = desc.getTimestamp();
                        }
                    } catch (Exception e) {
                    }
                }
                // copiedAt is wall-clock time. For example, with clearAfterMs 60000 the clip is
                // cleared at the first check made 60 s or more later.
                activity.getSharedPreferences("wfe_secret_clip", MODE_PRIVATE).edit().putLong("copiedAt", System.currentTimeMillis()).putLong("clearAfter", clearMs).putLong("clipStamp", stamp).apply();
            }
            result.success(Boolean.TRUE);
        } catch (Exception exception) {
            // Any clipboard failure is reported to Dart as false rather than as an error.
            result.success(Boolean.FALSE);
        }
    }

    @Override
    public final void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        // The same guarded unbinding as in onDestroy, so whichever teardown runs first detaches
        // the presence channels only if this activity still owns them.
        if (Analytics.boundActivity == this) {
            BinaryMessenger channel = Analytics.presenceChannel;
            if (channel != null) {
                channel.setMethodCallHandler(null);
            }
            Analytics.presenceChannel = null;
            EventChannel events = Analytics.presenceEvents;
            if (events != null) {
                events.setStreamHandler(null);
            }
            Analytics.presenceEvents = null;
            Analytics.eventSink = null;
            Analytics.boundActivity = null;
        }
        PinWrapHandler current = pinWrap;
        if (current != null) {
            current.executor.shutdown();
        }
        // Nulling the field keeps the next configureFlutterEngine from shutting the same executor
        // down again.
        pinWrap = null;
    }
}
