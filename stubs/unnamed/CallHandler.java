/*
 * Stand-in for the Flutter embedding's method-call handler (not served here).
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result) throws Exception;
}
