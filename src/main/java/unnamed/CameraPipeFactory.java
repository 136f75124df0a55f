package unnamed;

/** Holds the id generator shared by all camera pipelines. */
public final class CameraPipeFactory {
    public static final IdGenerator idGenerator = new IdGenerator();

    private CameraPipeFactory() {
    }
}
