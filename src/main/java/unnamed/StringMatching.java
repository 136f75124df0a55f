/*
 * Tests whether s begins with prefix, optionally ignoring case, by matching prefix against the
 * region of s at offset zero.
 */
package unnamed;

public final class StringMatching {
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
