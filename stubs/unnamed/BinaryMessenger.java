/*
 * Stand-in for the Flutter embedding's method channel (not served here): a named channel on the
 * engine's messenger.
 */
package unnamed;

public final class BinaryMessenger {
    public final EngineMessenger messenger;
    public final String name;

    public BinaryMessenger(EngineMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler detaches the channel. */
    public void setMethodCallHandler(CallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Pushes a call to Dart; the Dart side answers it through result, which may be null. */
    public void invokeMethod(String method, Object arguments, MethodResult result) {
        messenger.pushed.add(new Object[]{name, new MethodCall(method, arguments), result});
    }
}
