/*
 * Stand-in for the Flutter embedding's event channel (not served here).
 */
package unnamed;

public final class EventChannel {
    public final EngineMessenger messenger;
    public final String name;

    public EventChannel(EngineMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler detaches the channel. */
    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.streams.remove(name);
        } else {
            messenger.streams.put(name, handler);
        }
    }
}
