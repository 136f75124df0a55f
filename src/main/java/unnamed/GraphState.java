package unnamed;

/** A camera graph's state. */
public class GraphState {
}
