package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    /** A copy of the array as a list. */
    public static List asList(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }
}
