package unnamed;

public final class ExceptionUtils {
    /** Closes the resource after cause was thrown, keeping a close failure as suppressed. */
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        if (resource == null) return;
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
