/*
 * Compares two ints by how far each lies from a fixed target.
 */
package unnamed;

public final class ProximityComparator implements ObjectPairFunction {
    public final int targetValue;

    public ProximityComparator(int targetValue) {
        this.targetValue = targetValue;
    }

    // Orders by distance from targetValue; equal distances are ordered by value.
    @Override
    public final Object compare(Object arg1, Object arg2) {           
        int i = (int) arg1;
        int j = (int) arg2;

        int byDistance = Math.abs(i - this.targetValue) - Math.abs(j - this.targetValue);
        
        // With target 5, both 3 and 7 lie 2 away, so signum(3-7) = -1 puts 3 first.
        return byDistance == 0
                ? Integer.signum(i - j)
                : Integer.signum(byDistance);
    }
}
