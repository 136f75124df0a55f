/*
 * Maps a PackageInstaller session status broadcast to one of four result strings for the
 * registered install handler: pendingUserAction, success, cancelled or failed. For a pending user
 * action, it also launches the system confirmation activity carried in the intent's extra. With no
 * handler registered the result is dropped, but the confirmation screen is still started.
 */
package uk.zenlevia.btwallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import unnamed.ApkInstallHandler;
import unnamed.ApkInstallPlugin;

// Receives PackageInstaller session results and forwards them to the
// install handler, if one is registered.
public final class InstallResultReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast with no status extra is read as STATUS_FAILURE and falls through to the
		// failed branch.
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
			PackageInstaller.STATUS_FAILURE);
		String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
		switch (status) {
			case PackageInstaller.STATUS_PENDING_USER_ACTION: {
				// Start the system's confirmation screen.
				Intent confirm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
					: intent.getParcelableExtra(Intent.EXTRA_INTENT);
				if (confirm != null) {
					// Starting an activity from a receiver's context requires a new task.
					confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(confirm);
				}
				ApkInstallHandler handler = ApkInstallPlugin.installHandler;
				if (handler != null) {
					handler.sendResult("pendingUserAction", null);
				}
				return;
			}
			case PackageInstaller.STATUS_SUCCESS: {
				ApkInstallHandler handler = ApkInstallPlugin.installHandler;
				if (handler != null) {
					handler.sendResult("success", null);
				}
				return;
			}
			case PackageInstaller.STATUS_FAILURE_ABORTED: {
				ApkInstallHandler handler = ApkInstallPlugin.installHandler;
				if (handler != null) {
					handler.sendResult("cancelled", message);
				}
				return;
			}
			default: {
				ApkInstallHandler handler = ApkInstallPlugin.installHandler;
				if (handler != null) {
					// With no message, the numeric status is embedded, so a status code is still
					// sent as "install failed (" plus the code and ")".
					handler.sendResult("failed",
						message != null ? message : "install failed (" + status + ")");
				}
			}
		}
	}
}
