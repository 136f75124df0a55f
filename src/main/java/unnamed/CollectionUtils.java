package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionUtils {
    public static Set toSet(Collection items) {
        return new LinkedHashSet(items);
    }

    /** The items of a that are also in b, in a's order. */
    public static Set intersect(Set a, Set b) {
        Set both = new LinkedHashSet(a);
        both.retainAll(b);
        return both;
    }
}
