/*
 * Robolectric tests that drive MainActivity's method channels by sending calls through the engine
 * messenger, then checking each reply's value or status and the activity's window flags,
 * clipboard, preferences and started intents. Channels that answer on a worker thread are read
 * through await, which pumps the main looper until the reply is done. shareFile installs a fake
 * provider package and registers a body for SHARED, so a SEND intent resolves to readable content
 * and a name. The messenger's pushed list records calls the activity sends towards Dart together
 * with their result callback, so tests answer them as Dart would.
 */
package uk.zenlevia.btwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.EngineMessenger;
import unnamed.MethodCall;
import unnamed.MethodResult;

/** MainActivity's own channels, called as Dart would call them through the messenger. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * The shared content URI; its authority matches the provider that shareFile installs, so
     * resolver queries on it reach Files.
     */
    private static final String SHARED = "content://com.example.files.provider/tx/1";

    /**
     * The engine's messenger, which records bound handlers, streams, pushed calls and events for
     * the tests to inspect.
     */
    private static EngineMessenger messenger(MainActivity activity) {
        return activity.flutterEngine.dartExecutor.binaryMessenger;
    }

    /** Runs the main looper until a reply posted from a worker thread arrives. */
    static EngineMessenger.Reply await(EngineMessenger.Reply reply) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper on
        // each pass so replies posted to it get delivered.
        for (int i = 0; i < 500 && !reply.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails outright when five seconds pass without an answer, rather than returning an
        // unfinished reply.
        assertTrue("no reply", reply.done);
        return reply;
    }

    /** Another app's provider, naming its file by a path. */
    public static class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so its single column carries whatever
            // column name the resolver asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A relative path rather than a bare name: sharedFileReachesIncomingSlate expects the
            // name slate.tx, the part after the last slash.
            cursor.addRow(new Object[]{"wallet/slate.tx"});
            return cursor;
        }

        /**
         * The remaining operations do nothing and return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A file of another app's provider, shared with SEND. */
    private static Intent shareFile(Context context) {
        // Declares a provider under SHARED's authority and installs its package, so the content
        // resolver routes queries on SHARED to Files.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.files.provider";
        provider.packageName = "com.example.files";
        provider.name = Files.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.files";
        info.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Registers the bytes the resolver serves when SHARED is opened; the activity is expected
        // to read them as the text slate body.
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse(SHARED), new ByteArrayInputStream("slate body".getBytes()));
        // The octet-stream type with an EXTRA_STREAM and no EXTRA_TEXT makes this a file share
        // rather than a text share.
        return new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.parse(SHARED));
    }

    @Test
    public void secureScreenSetsFlagsClipboardAndRecord() {
        // Setup runs create, start and resume, and the window is also given focus before any
        // channel call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity activity = controller.get();
        EngineMessenger messenger = messenger(activity);
        String channel = "epic_wallet/secure_screen";
        // Each window flag is switched by its own method; a true argument turns it on, as the flag
        // checks below confirm.
        messenger.send(channel, "setSecure", true);
        messenger.send(channel, "keepScreenOn", true);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue(activity.secureWindow);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Arguments that are not true count as off: the string yes clears the secure flag and null
        // clears keep-screen-on.
        messenger.send(channel, "setSecure", "yes");
        messenger.send(channel, "keepScreenOn", null);
        flags = activity.getWindow().getAttributes().flags;
        assertFalse(activity.secureWindow);
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(true, messenger.send(channel, "hidePreview", true).value);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // With no text argument the copy is refused and replies false.
        assertEquals(false, messenger.send(channel, "copySensitive", Map.of()).value);
        // A copy puts the text on the clipboard and stores its lifetime, 60000 ms, under
        // clearAfter in the wfe_secret_clip preferences.
        assertEquals(true, messenger.send(channel, "copySensitive", Map.of("text", "seed words", "clearAfterMs", 60000)).value);
        assertEquals("seed words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(60000L, activity.getSharedPreferences("wfe_secret_clip", 0).getLong("clearAfter", -1));
        // Not yet expired: resume keeps the clip.
        controller.pause().resume();
        assertTrue(clipboard.hasPrimaryClip());
        // clearSensitive removes the clip and also drops the stored copiedAt time, so reading it
        // falls back to the default -1.
        messenger.send(channel, "clearSensitive", null);
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(-1L, activity.getSharedPreferences("wfe_secret_clip", 0).getLong("copiedAt", -1));

        // openAppSettings replies true and starts this package's application-details settings
        // screen.
        assertEquals(true, messenger.send(channel, "openAppSettings", null).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:uk.zenlevia.btwallet", settings.getDataString());
        // A method the channel does not know replies notImplemented rather than an error.
        assertEquals("notImplemented", messenger.send(channel, "shred", null).status);
    }

    @Test
    public void expiredSecretIsClearedOnFocus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity activity = controller.get();
        // A lifetime of 0 ms has already run out by the next focus gain, so losing and regaining
        // focus clears the clip.
        messenger(activity).send("epic_wallet/secure_screen", "copySensitive", Map.of("text", "seed words", "clearAfterMs", 0L));
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void newLinkIsPushedAndParkedWhenRefused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A link arriving in a new intent is pushed on incoming_link as a link call carrying the
        // whole URI string, fragment included.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://epic.tech/pair#k1")));
        Object[] pushed = messenger(activity).pushed.get(0);
        assertEquals("epic_wallet/incoming_link", pushed[0]);
        assertEquals("link", ((MethodCall) pushed[1]).method);
        assertEquals("https://epic.tech/pair#k1", ((MethodCall) pushed[1]).arguments);
        // While the push awaits Dart's answer, the link is not also kept pending.
        assertNull(activity.pendingLink);
        ((MethodResult) pushed[2]).notImplemented();
        // After Dart answered notImplemented above, the link is parked, and takePending hands it
        // out.
        assertEquals("https://epic.tech/pair#k1", messenger(activity).send("epic_wallet/incoming_link", "takePending", null).value);
    }

    @Test
    public void sharedFileReachesIncomingSlate() {
        Context context = RuntimeEnvironment.getApplication();
        // The share is the launch intent, so the slate is read during setup and waits in the
        // pending slot for takePending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shareFile(context)).setup();
        MainActivity activity = controller.get();
        EngineMessenger messenger = messenger(activity);
        // The pending entry maps name to the part of the provider's path after the last slash and
        // text to the stream's body.
        assertEquals(Map.of("name", "slate.tx", "text", "slate body"), messenger.send("epic_wallet/incoming_slate", "takePending", null).value);
        // takePending empties the slot, so a second take returns null.
        assertNull(messenger.send("epic_wallet/incoming_slate", "takePending", null).value);

        // A share arriving while the activity runs is pushed on incoming_slate as an incoming call
        // instead of being parked.
        controller.newIntent(shareFile(context));
        Object[] pushed = messenger.pushed.get(0);
        assertEquals("epic_wallet/incoming_slate", pushed[0]);
        assertEquals("incoming", ((MethodCall) pushed[1]).method);
        ((MethodResult) pushed[2]).error("busy", null, null);
        // After Dart answered with an error, the payload is kept in pendingIncoming rather than
        // dropped.
        assertEquals("slate body", activity.pendingIncoming.get("text"));
    }

    @Test
    public void sharedTextRules() {
        // The type is given in mixed case and still counts as plain text, so the type check
        // ignores case.
        Intent send = new Intent(Intent.ACTION_SEND).setType("Text/Plain");
        assertEquals("slate", MainActivity.extractSharedText(new Intent(send).putExtra(Intent.EXTRA_TEXT, "slate")));
        // Text that is only whitespace yields null.
        assertNull(MainActivity.extractSharedText(new Intent(send).putExtra(Intent.EXTRA_TEXT, " \n ")));
        // 8192 characters is the longest text accepted; one character more yields null.
        char[] longest = new char[8192];
        Arrays.fill(longest, 'a');
        assertEquals(8192, MainActivity.extractSharedText(new Intent(send).putExtra(Intent.EXTRA_TEXT, new String(longest))).length());
        assertNull(MainActivity.extractSharedText(new Intent(send).putExtra(Intent.EXTRA_TEXT, new String(longest) + "a")));
        // A SEND that also carries a stream is not read as text, even with EXTRA_TEXT present.
        assertNull(MainActivity.extractSharedText(new Intent(send).putExtra(Intent.EXTRA_TEXT, "slate").putExtra(Intent.EXTRA_STREAM, Uri.parse(SHARED))));
        // A non-text type is refused even when EXTRA_TEXT is set.
        assertNull(MainActivity.extractSharedText(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "slate")));
        // Each accepted VIEW link comes back unchanged, including one with an upper-case scheme;
        // the web links that pass carry a fragment or a query, while the refused web links below
        // carry neither.
        for (String link : new String[]{"EPICCASH:addr", "epic-signin:x", "https://epic.tech/link/#k", "https://epic.tech/signin?c=1"}) {
            assertEquals(link, MainActivity.extractSharedText(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        }
        for (String link : new String[]{"https://epic.tech/pair", "https://epic.tech/signin", "https://epic.tech/", "mailto:a@b"}) {
            // The link is the assert message, so a failure names the link that got through.
            assertNull(link, MainActivity.extractSharedText(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        }
        // An EDIT intent yields null even though it carries a data URI.
        assertNull(MainActivity.extractSharedText(new Intent(Intent.ACTION_EDIT, Uri.parse("epic:x"))));
    }

    @Test
    public void taskTorAndBrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineMessenger messenger = messenger(activity);
        // moveToBack replies true, and the shadow confirms the task was moved to the back.
        assertEquals(true, messenger.send("epic_wallet/app_task", "moveToBack", null).value);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // openTor replies false in this environment.
        assertEquals(false, messenger.send("epic_wallet/tor", "openTor", null).value);
        // open starts an activity with the url argument as its data and replies true; without a
        // url it replies false.
        assertEquals(true, messenger.send("epic_wallet/browser", "open", Map.of("url", "https://epic.tech/")).value);
        assertEquals("https://epic.tech/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(false, messenger.send("epic_wallet/browser", "open", Map.of()).value);
        // The tor channel does not know open, so that call is notImplemented.
        assertEquals("notImplemented", messenger.send("epic_wallet/tor", "open", null).status);
    }

    @Test
    public void exitReasonsSoundAndPinWrap() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineMessenger messenger = messenger(activity);
        // Records one crash exit for this package, so getExitReasons has an entry to report.
        shadowOf(activity.getSystemService(ActivityManager.class))
                .addApplicationExitInfo("uk.zenlevia.btwallet", 42, ApplicationExitInfo.REASON_CRASH, 1);
        // getExitReasons replies from a worker thread, so await pumps the looper; each entry is a
        // map with a reason key.
        List<?> reasons = (List<?>) await(messenger.send("epic_wallet/exit_reasons", "getExitReasons", null)).value;
        assertEquals(ApplicationExitInfo.REASON_CRASH, ((Map<?, ?>) reasons.get(0)).get("reason"));

        // play replies success and plays exactly one tone through ToneGenerator.
        assertEquals("success", messenger.send("epic_wallet/moment_sound", "play", null).status);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // wrap and unwrap also reply off the main thread; wrap turns pin and secret into a string
        // that unwrap with the same pin turns back into the secret.
        String wrapped = (String) await(messenger.send("epic_wallet/pin_wrap", "wrap", Map.of("pin", "2468", "secret", "seed words"))).value;
        assertEquals("seed words", await(messenger.send("epic_wallet/pin_wrap", "unwrap", Map.of("pin", "2468", "wrapped", wrapped))).value);
        // A different pin fails with the bad_pin status instead of returning other text.
        assertEquals("bad_pin", await(messenger.send("epic_wallet/pin_wrap", "unwrap", Map.of("pin", "1357", "wrapped", wrapped))).status);
        // The status is read without await, so the check for a missing secret must reply on the
        // calling thread.
        assertEquals("bad_args", messenger.send("epic_wallet/pin_wrap", "wrap", Map.of("pin", "2468")).status);
    }
}
