/*
 * Stand-in for the Flutter embedding's event-channel stream handler (not served here).
 */
package unnamed;

public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}
