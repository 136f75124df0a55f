package unnamed;

import java.util.Map;

import uk.zenlevia.btwallet.MainActivity;

/**
 * Dart's answer to a link (kind 0) or payload (kind 1) that onNewIntent pushed. A value Dart did
 * not take is parked again, so the next takePending still finds it.
 */
public final class ChannelResult implements MethodResult {
    public final MainActivity activity;
    public final Object value;
    public final int kind;

    public ChannelResult(MainActivity activity, Object value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void success(Object result) {
    }

    @Override
    public final void error(String code, String message, Object details) {
        park();
    }

    @Override
    public final void notImplemented() {
        park();
    }

    @SuppressWarnings("unchecked")
    private void park() {
        if (kind == 0) {
            activity.pendingLink = (String) value;
        } else {
            activity.pendingIncoming = (Map<String, Object>) value;
        }
    }
}
