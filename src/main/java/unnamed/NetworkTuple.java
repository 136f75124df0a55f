/*
 * Three untyped values in order; Analytics fills them with link, kind and network id.
 */
package unnamed;

public final class NetworkTuple {
    public final Object first;
    public final Object second;
    public final Object third;

    public NetworkTuple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
