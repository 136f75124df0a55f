/*
 * Robolectric tests of the updater channel: app info, the install-permission request, install
 * checks that refuse a missing, unreadable, foreign or not-newer APK, the install session, and
 * InstallResultReceiver turning PackageInstaller status broadcasts into installResult calls pushed
 * to Dart. apk writes a file and tells the shadow package manager to read it as an archive of a
 * given package and version, so no real APK is needed. install waits through ChannelsTest.await
 * for the worker-thread reply, and pushedArguments reads the maps pushed to Dart in order.
 */
package uk.zenlevia.btwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EngineMessenger;
import unnamed.MethodCall;

/** The updater channel: app info, the install checks and session, and the install results. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String UPDATER = "epic_wallet/updater";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private EngineMessenger messenger;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.flutterEngine.dartExecutor.binaryMessenger;
    }

    /** A downloaded file that the package manager reads as an APK of this package and version. */
    private String apk(String packageName, int versionCode) throws IOException {
        File file = folder.newFile();
        // The bytes themselves do not matter; the archive info registered below decides what the
        // package manager reads.
        Files.write(file.toPath(), "apk body".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version code here is what install compares with the installed version.
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file.getPath();
    }

    private Map<?, ?> install(String path) throws InterruptedException {
        return (Map<?, ?>) ChannelsTest.await(messenger.send(UPDATER, "install", Map.of("path", path))).value;
    }

    /** The arguments of the i-th call pushed to Dart. */
    private Map<?, ?> pushedArguments(int i) {
        return (Map<?, ?>) ((MethodCall) messenger.pushed.get(i)[1]).arguments;
    }

    @Test
    public void appInfoAndInstallPermission() {
        Map<?, ?> info = (Map<?, ?>) messenger.send(UPDATER, "appInfo", null).value;
        assertEquals("uk.zenlevia.btwallet", info.get("packageName"));
        // The app under test is expected at version code 1 and version name 1.0, with install
        // permission not yet granted.
        assertEquals(1L, info.get("versionCode"));
        assertEquals("1.0", info.get("versionName"));
        // abis and sdk echo the Build values of the running environment.
        assertEquals(Arrays.asList(Build.SUPPORTED_ABIS), info.get("abis"));
        assertEquals(Build.VERSION.SDK_INT, info.get("sdk"));
        assertEquals(false, info.get("canInstall"));

        // requestInstallPermission replies success; the settings screen is read only after the
        // main looper is idled.
        assertEquals("success", messenger.send(UPDATER, "requestInstallPermission", null).status);
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:uk.zenlevia.btwallet", settings.getDataString());
        assertEquals("notImplemented", messenger.send(UPDATER, "uninstall", null).status);
    }

    @Test
    public void installRefusesBadDownloads() throws Exception {
        // Without a path the call is refused at once with bad_args, so no await is needed.
        assertEquals("bad_args", messenger.send(UPDATER, "install", Map.of()).status);
        // A path with no file is reported as a failed install with a message, not as an error
        // reply.
        assertEquals(Map.of("status", "failed", "message", "the downloaded file is missing"),
                install(new File(folder.getRoot(), "gone.apk").getPath()));
        File text = folder.newFile();
        Files.write(text.toPath(), "not an apk".getBytes());
        assertEquals("the download is not a valid APK", install(text.getPath()).get("message"));
        // The archive's package must be this app's and its version code higher than the installed
        // 1; an equal version is refused.
        assertEquals("the APK is for com.example.other, not this app", install(apk("com.example.other", 2)).get("message"));
        assertEquals("the APK is not newer than the installed version", install(apk("uk.zenlevia.btwallet", 1)).get("message"));
    }

    @Test
    public void newerApkNeedsPermissionThenStartsSession() throws Exception {
        String path = apk("uk.zenlevia.btwallet", 2);
        // A valid newer APK without install permission replies needsPermission and opens the
        // unknown-sources settings screen.
        assertEquals("needsPermission", install(path).get("status"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the same path starts a PackageInstaller session.
        assertEquals("started", install(path).get("status"));
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // The session id serves as the request code of the commit's broadcast PendingIntent, which
        // the lookup below relies on.
        int session = installer.getAllSessions().get(0).getSessionId();
        // Robolectric's session answers its commit at once, with no status: the receiver reads a failure.
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message carries the status number in parentheses.
        assertEquals("install failed (1)", pushedArguments(0).get("message"));
        // The platform fills the session's status into the broadcast that the commit left.
        PendingIntent committed = PendingIntent.getBroadcast(activity, session, new Intent(activity, InstallResultReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // FLAG_NO_CREATE only finds the intent the commit created, and FLAG_MUTABLE lets send fill
        // in EXTRA_STATUS on delivery.
        committed.send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        // The second push carries the success result as an installResult call on the updater
        // channel.
        Object[] pushed = messenger.pushed.get(1);
        assertEquals(UPDATER, pushed[0]);
        assertEquals("installResult", ((MethodCall) pushed[1]).method);
        assertEquals("success", pushedArguments(1).get("status"));
    }

    @Test
    public void installResultsReachDart() {
        Context context = activity.getApplicationContext();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Three statuses sent straight to the receiver: pending user action with a confirm intent,
        // an abort with a message, and a storage failure without one.
        Intent[] broadcasts = {
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm),
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "user said no"),
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE),
        };
        for (Intent broadcast : broadcasts) {
            context.sendBroadcast(broadcast.setClass(context, InstallResultReceiver.class));
        }
        // Broadcasts are delivered on the main looper, so idling runs the receiver for all three
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Pending user action maps to pendingUserAction with no message, an abort to cancelled
        // with the sent message, and other failures to failed with a message built from the status
        // number.
        String[][] expected = {{"pendingUserAction", null}, {"cancelled", "user said no"}, {"failed", "install failed (6)"}};
        for (int i = 0; i < expected.length; i++) {
            Map<?, ?> result = pushedArguments(i);
            assertEquals(expected[i][0], result.get("status"));
            assertEquals(expected[i][1], result.get("message"));
        }
        // For pending user action the receiver also starts the confirm intent from the application
        // context, which requires FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
