package unnamed;

/** HoldService's process-wide mode; label is what the presence channel reports. */
public enum HoldMode {
    NONE("none"),
    HOLD("hold"),
    LINGER("linger");

    public final String label;

    HoldMode(String label) {
        this.label = label;
    }
}
