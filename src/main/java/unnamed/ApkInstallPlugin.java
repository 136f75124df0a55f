/*
 * Answers method calls that report this app's package details and install a newer build of the
 * same app from an APK file. onMethodCall dispatches by method name, and an install runs
 * installApk on a new thread. installApk checks the archive's package name, version code and
 * signers against the installed package, and may open the unknown-sources settings page through
 * openInstallSourceSettings. It then streams the file into a PackageInstaller session and commits
 * it. Results are maps with a status and a message; the final outcome of a committed session
 * arrives later as a broadcast to InstallResultReceiver.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import uk.zenlevia.btwallet.InstallResultReceiver;
import uk.zenlevia.btwallet.MainActivity;

/**
 * Installs app updates from a downloaded APK.
 *
 * <ol>
 *   <li>{@code appInfo} — package name, version, supported ABIs, SDK level and whether this
 *       app may install packages
 *   <li>{@code install} — verify the APK targets this package, is newer and shares a signer,
 *       then install it through a {@link android.content.pm.PackageInstaller} session
 *   <li>{@code requestInstallPermission} — open the per-package "install unknown apps"
 *       settings page
 * </ol>
 */
public final class ApkInstallPlugin implements CallHandler {

    /** Handler created by the most recently constructed plugin. */
    public static volatile ApkInstallHandler installHandler;

    public final MainActivity activity;

    public final BinaryMessenger messenger;

    /**
     * Each construction replaces the shared static installHandler, so it refers to the handler of
     * the latest plugin.
     */
    public ApkInstallPlugin(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.messenger = messenger;
        installHandler = new ApkInstallHandler(0, this);
    }

    /** A failure result with the given message. */
    public static Map failureResult(String message) {
        // Callers read status "failed" plus a readable reason; other outcomes use the same two
        // keys with their own status.
        return MapBuilder.mapOf(new KeyValuePair("status", "failed"), new KeyValuePair("message", message));
    }

    /** The package's signing certificates as hex strings, or null where they are unavailable. */
    public static Set getSigningHashes(PackageInfo packageInfo) {
        // Below API 28 there is no signingInfo, so null is returned and installApk skips the
        // signer comparison.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }

        SigningInfo signingInfo = packageInfo.signingInfo;
        if (signingInfo == null) {
            return null;
        }
        // With several signers the current content signers are used; with one, its rotation
        // history, so an APK signed by a rotated key can still share an entry with an older
        // install.
        Signature[] sigArr = signingInfo.hasMultipleSigners()
                ? signingInfo.getApkContentsSigners()
                : signingInfo.getSigningCertificateHistory();
        if (sigArr == null) {
            return null;
        }

        ArrayList listSigs = new ArrayList(sigArr.length);
        for (int i = 0, length = sigArr.length; i < length; i = i + 1) {
            listSigs.add(sigArr[i].toCharsString());
        }

        // Duplicates collapse in the set; only membership matters to the intersection test.
        return CollectionUtils.toSet(listSigs);
    }

    public final Map installApk(File file) throws PackageManager.NameNotFoundException, IOException {
        // A directory or absent path fails early with a result map rather than an exception.
        if (!file.isFile()) {
            return failureResult("the downloaded file is missing");
        }

        Context context = activity;
        // GET_SIGNING_CERTIFICATES is required for signingInfo on API 28+.
        int signingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : 0;

        // Parses the archive without installing it; a null result means the file is not a
        // parseable package.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), signingFlags);
        if (packageInfo == null) {
            return failureResult("the download is not a valid APK");
        }

        // Only updates to this same package are accepted.
        if (!StringUtils.equalsNullSafe(packageInfo.packageName, context.getPackageName())) {
            return failureResult("the APK is for " + packageInfo.packageName + ", not this app");
        }

        PackageInfo installedInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                signingFlags);
        installedInfo.getClass();

        // API 28+ exposes the full 64-bit version code, including its major part; earlier releases
        // only have the int versionCode.
        long archiveVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode()
                : packageInfo.versionCode;
        long installedVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? installedInfo.getLongVersionCode()
                : installedInfo.versionCode;
        // Equal versions are rejected too: with installed 42, archive 42 gives 42 <= 42 and fails,
        // while archive 43 passes.
        if (archiveVersion <= installedVersion) {
            return failureResult("the APK is not newer than the installed version");
        }

        // A signer mismatch is reported as its own status.
        Set archiveSigners = getSigningHashes(packageInfo);
        Set installedSigners = getSigningHashes(installedInfo);
        // Null from either side means signers could not be read, and the check is skipped.
        // Otherwise one common certificate is enough: {A,B} against {B} passes, while {A} against
        // {C} returns keyMismatch.
        if (archiveSigners != null && installedSigners != null && CollectionUtils.intersect(archiveSigners, installedSigners).isEmpty()) {
            return MapBuilder.mapOf(new KeyValuePair("status", "keyMismatch"), new KeyValuePair("message", null));
        }

        PackageManager packageManager = context.getPackageManager();
        // Without the permission, report it and open the per-package settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            openInstallSourceSettings();
            return MapBuilder.mapOf(new KeyValuePair("status", "needsPermission"), new KeyValuePair("message", null));
        }

        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        packageInstaller.getClass();

        // A full install replaces the whole package rather than adding splits to it.
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        sessionParams.setAppPackageName(context.getPackageName());
        // Declaring the size up front lets the installer reserve space before the copy.
        sessionParams.setSize(file.length());
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Ask to commit without a confirmation UI.
            sessionParams.setRequireUserAction(
                    PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
        
        int sessionId = packageInstaller.createSession(sessionParams);
        PackageInstaller.Session session;
        try {
            // If opening fails, the just-created session would be left pending, so it is abandoned
            // before rethrowing.
            session = packageInstaller.openSession(sessionId);
        } catch (Exception exception) {
            packageInstaller.abandonSession(sessionId);
            throw exception;
        }

        // The streams and the session are closed as with try-with-resources; an exception
        // abandons the session.
        try {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);

                try {
                    // The whole file becomes one entry named base.apk, written from offset 0 with
                    // its exact length.
                    OutputStream outputStream = session.openWrite("base.apk", 0L, file.length());

                    try {
                        outputStream.getClass();

                        StreamUtils.copy(fileInputStream, outputStream);

                        // fsync forces the bytes to disk before the stream is closed and the
                        // session committed.
                        session.fsync(outputStream);
                    } catch (Throwable throwable3) {
                        ExceptionUtils.closeFinally(outputStream, throwable3);
                        throw throwable3;
                    }
                    // Streams close in reverse order of opening, output before input, and both
                    // before commit.
                    outputStream.close();
                } catch (Throwable throwable2) {
                    ExceptionUtils.closeFinally(fileInputStream, throwable2);
                    throw throwable2;
                }
                fileInputStream.close();

                // Using sessionId as the request code keeps one PendingIntent per session, so
                // FLAG_UPDATE_CURRENT does not replace another session's. FLAG_MUTABLE on API 31+
                // lets the installer add its status extras to the broadcast.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        new Intent(context, InstallResultReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                );

                // Commit returns at once, and the outcome is delivered later to
                // InstallResultReceiver, which is why this method only reports started.
                session.commit(pendingIntent.getIntentSender());
            } catch (Throwable throwable) {
                ExceptionUtils.closeFinally(session, throwable);
                throw throwable;
            }
            session.close();
        } catch (Exception exception) {
            // A failure while writing or committing abandons the session so it is not left open,
            // then rethrows to the calling thread.
            packageInstaller.abandonSession(sessionId);
            throw exception;
        }

        return MapBuilder.mapOf(new KeyValuePair("status", "started"), new KeyValuePair("message", null));
    }

    public final void openInstallSourceSettings() {
        // The per-app unknown-sources page only exists from API 26; earlier releases have nothing
        // to open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Intent manageApp = new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())
        );

        // Starting the activity is posted to the UI thread because installApk calls this from a
        // background thread.
        activity.runOnUiThread(() -> {
            // There is nowhere to start a settings page mid-transition (no activity, or it
            // is destroyed): the caller sees needsPermission and can re-prompt.
            MainActivity context = activity;
            boolean isUnavailable = (context == null) || context.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed());
            if (isUnavailable) {
                return;
            }
            activity.startActivity(manageApp);
        });
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult result) throws PackageManager.NameNotFoundException {
        methodCall.getClass();
        switch (methodCall.method) {
            case "appInfo": {
                Context context = activity;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageInfo.getClass();

                // Before API 26 there is no per-app install permission to check, so installs are
                // reported as allowed.
                boolean canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        || context.getPackageManager().canRequestPackageInstalls();
                Map appInfo = MapBuilder.mapOf(
                        new KeyValuePair("packageName", context.getPackageName()),
                        new KeyValuePair(
                                "versionCode",
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                        ? packageInfo.getLongVersionCode()
                                        : (long) packageInfo.versionCode
                        ),
                        new KeyValuePair("versionName", packageInfo.versionName),
                        new KeyValuePair("abis", ArrayUtils.asList(Build.SUPPORTED_ABIS)),
                        new KeyValuePair("sdk", Build.VERSION.SDK_INT),
                        new KeyValuePair("canInstall", canInstall)
                );
                result.success(appInfo);
                return;
            }
            case "requestInstallPermission": { 
                openInstallSourceSettings();
                result.success(null);
                return;
            }
            case "install": { 
                // A null path is reported as bad_args without starting a thread.
                String path = (String) methodCall.argument("path");
                if (path == null) {
                    result.error(
                            "bad_args",
                            "path is required",
                            null
                    );
                    return;
                }
                
                // installApk reads and copies the file and may block, so it runs on a new thread,
                // and result is completed from that thread.
                new Thread(
                        () -> {
                            try {
                                result.success(installApk(new File(path)));
                            } catch (Throwable e) {
                                // Exceptions from parsing, the installed-package lookup or the
                                // session become install_failed with the exception's message;
                                // expected refusals return a status map instead.
                                result.error("install_failed", e.getMessage(), null);
                            }
                        }
                ).start();
                return;
            }
            default: {
                result.notImplemented();
                return;
            }
        }
    }
}
