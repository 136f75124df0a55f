/*
 * Wraps an int code with value equality, so codes of the same number are equal; toString gives the
 * bare number, such as "7".
 */
package unnamed;

/** A numeric error code. */
public final class ReasonCode {
    public final int value;

    public ReasonCode(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ReasonCode && ((ReasonCode) obj).value == this.value;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
