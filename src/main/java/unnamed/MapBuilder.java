package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    /** A map of the pairs in their order; a later pair replaces an earlier one's value. */
    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(KeyValuePair<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (KeyValuePair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
