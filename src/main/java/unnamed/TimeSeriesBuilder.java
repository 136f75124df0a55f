package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The presence event stream's handler, and the builder of timed series. */
public final class TimeSeriesBuilder implements StreamHandler {
    public final int classId;

    public TimeSeriesBuilder(int classId) {
        this.classId = classId;
    }

    @Override
    public final void onListen(Object arguments, EventSink events) {
        Analytics.eventSink = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        Analytics.eventSink = null;
    }

    /** Pairs each value with its time: start, then one step more for each value after it. */
    public static List build(long start, long step, List values) {
        List series = new ArrayList(values.size());
        for (int i = 0; i < values.size(); i++) {
            series.add(Arrays.asList(start + i * step, values.get(i)));
        }
        return series;
    }
}
