/*
 * Two keys built from equal names are equal and hash alike, so a new key finds an existing map
 * entry.
 */
package unnamed;

/** A key of camera graph metadata, by name. */
public final class MetadataKey {
    public final String name;

    public MetadataKey(String name) {
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof MetadataKey && ((MetadataKey) obj).name.equals(this.name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }
}
