package unnamed;

public final class StringParts {
    public static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    /** The part after the last c, or fallback when s holds no c. */
    public static String substringAfterLast(String s, char c, String fallback) {
        int index = s.lastIndexOf(c);
        return index < 0 ? fallback : s.substring(index + 1);
    }
}
