/*
 * Joins any number of values, in order, into one string through a single StringBuilder; a null
 * part appends the text null.
 */
package unnamed;

/** Joins values into one string. */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
