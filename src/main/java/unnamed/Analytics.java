package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import uk.zenlevia.btwallet.HoldService;

/**
 * Process-wide presence state shared by MainActivity, HoldService and the presence channel: the
 * bound activity and its channels, the network seen last, the pending hold and the linger choice.
 * Touched on the main thread only.
 */
public final class Analytics {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Context context;
    public static Activity boundActivity;
    public static boolean paused;
    public static BinaryMessenger presenceChannel;
    public static EventChannel presenceEvents;
    public static EventSink eventSink;
    public static Network activeNetwork;
    public static String networkKind = "none";
    public static String networkInfoFirst;
    public static String networkInfoSecond;
    public static String networkInfoThird;
    public static boolean networkCallbackRegistered;
    public static HoldRequest pendingHold;
    public static boolean lingerWanted;
    public static long lingerMs;

    public static String describeCapabilities(NetworkCapabilities capabilities) {
        if (capabilities == null) return "none";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return "vpn";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }

    /** Link ("up" or "down"), kind and the active network's id, from the fields above. */
    public static NetworkTuple readNetworkInfo() {
        Network network = activeNetwork;
        return new NetworkTuple(network != null ? "up" : "down", network != null ? networkKind : "none",
                network != null ? network.toString() : "");
    }

    public static NetworkTuple networkState() {
        return new NetworkTuple(networkInfoFirst, networkInfoSecond, networkInfoThird);
    }

    /** Stores the network now seen and sends it to Dart when Dart listens. */
    public static void networkChanged() {
        NetworkTuple info = readNetworkInfo();
        networkInfoFirst = (String) info.first;
        networkInfoSecond = (String) info.second;
        networkInfoThird = (String) info.third;
        EventSink sink = eventSink;
        if (sink != null) {
            sink.success(MapBuilder.mapOf(new KeyValuePair("event", "network"), new KeyValuePair("link", info.first),
                    new KeyValuePair("kind", info.second), new KeyValuePair("network", info.third)));
        }
    }

    /** The app is in front while an activity is bound and not paused. */
    public static boolean isInFront() {
        return boundActivity != null && !paused;
    }

    /** Dart's requests wait while the app is in front: the pause starts a pending hold. */
    public static boolean isBusy() {
        return isInFront();
    }

    public static void startHold(Context context, HoldRequest request, long capMs) {
        Intent intent = new Intent(context, HoldService.class).setAction("uk.zenlevia.btwallet.HOLD")
                .putExtra("reason", request.reason).putExtra("title", request.title).putExtra("text", request.text)
                .putExtra("stop", request.stopLabel).putExtra("channel", request.channelName).putExtra("capMs", capMs);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.log("start refused: ".concat(e.getClass().getSimpleName()), true);
            report("refused", request.reason, "error");
        }
    }

    public static void log(String message) {
        DebugLog.log(message, false);
    }

    /** Sends a hold event to Dart when Dart listens. */
    public static void report(String event, String reason, String outcome) {
        EventSink sink = eventSink;
        if (sink != null) {
            sink.success(MapBuilder.mapOf(new KeyValuePair("event", event), new KeyValuePair("reason", reason),
                    new KeyValuePair("outcome", outcome)));
        }
    }
}
