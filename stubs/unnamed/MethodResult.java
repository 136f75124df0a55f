/*
 * Stand-in for the Flutter embedding's method-call reply (not served here).
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
