package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.zenlevia.btwallet.HoldService;

public final class DebugLog {
    public static void log(String message, boolean warning) {
        if (warning) {
            Log.w("HoldService", message);
        } else {
            Log.d("HoldService", message);
        }
    }

    /** Stops a running hold or linger without a report; the caller tells Dart if it needs to. */
    public static void clearHold(Context context) {
        HoldService service = HoldService.instance;
        if (service == null) return;
        service.handler.removeCallbacks(service.expiryTask);
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        service.holdReason = null;
        HoldService.state = HoldMode.NONE;
        context.stopService(new Intent(context, HoldService.class));
    }
}
