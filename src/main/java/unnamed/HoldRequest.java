package unnamed;

/**
 * A send hold as Dart asked for it. capMs is a deadline on elapsedRealtime while the request is
 * pending in Analytics, and the hold's cap in milliseconds once HoldService has it.
 */
public final class HoldRequest {
    public final String reason;
    public final String title;
    public final String text;
    public final String stopLabel;
    public final String channelName;
    public final long capMs;

    public HoldRequest(String reason, String title, String text, String stopLabel, String channelName, long capMs) {
        this.reason = reason;
        this.title = title;
        this.text = text;
        this.stopLabel = stopLabel;
        this.channelName = channelName;
        this.capMs = capMs;
    }
}
