/*
 * Stand-in for the Flutter embedding's event sink (not served here).
 */
package unnamed;

public interface EventSink {
    void success(Object event);
}
