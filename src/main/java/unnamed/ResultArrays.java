/*
 * Turns an array into a list copy that can grow, unlike the fixed-size view that Arrays.asList
 * returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists made from arrays. */
public final class ResultArrays {
    private ResultArrays() {
    }

    public static List listOf(Object[] values) {
        return new ArrayList(Arrays.asList(values));
    }
}
