package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A camera graph's metadata. */
public final class GraphHolder {
    public final Map<MetadataKey, Object> metadata = new HashMap<>();
}
