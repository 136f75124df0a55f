package unnamed;

/** Told of a failure. */
public interface FailureListener {
    void onFailure(Throwable th);
}
