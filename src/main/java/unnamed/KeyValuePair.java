/*
 * An immutable pair of two values, used as one map entry.
 */
package unnamed;

public final class KeyValuePair<K, V> {
    public final K first;
    public final V second;

    public KeyValuePair(K first, V second) {
        this.first = first;
        this.second = second;
    }
}
