/*
 * Posts every connectivity callback to Analytics' main-looper handler, so the shared network
 * fields are written only on that thread and each change reaches Dart.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Keeps Analytics' network fields current and tells Dart of each change. */
public final class PresenceNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        Analytics.handler.post(() -> {
            Analytics.activeNetwork = network;
            Analytics.networkChanged();
        });
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // The kind is worked out on the callback's thread, and only the plain string is carried
        // over to the handler.
        String kind = Analytics.describeCapabilities(capabilities);
        Analytics.handler.post(() -> {
            Analytics.activeNetwork = network;
            Analytics.networkKind = kind;
            Analytics.networkChanged();
        });
    }

    @Override
    public final void onLost(Network network) {
        Analytics.handler.post(() -> {
            // Only the loss of the tracked network clears the fields; losing another network
            // leaves them as they are, though Dart is still sent the state.
            if (network.equals(Analytics.activeNetwork)) {
                Analytics.activeNetwork = null;
                Analytics.networkKind = "none";
            }
            Analytics.networkChanged();
        });
    }
}
