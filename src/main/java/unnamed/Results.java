package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.List;

/** The success reply of a handled request, and the metadata key of a capture request key. */
public final class Results {
    private Results() {
    }

    /** A one-element list holding the value, null included. */
    public static List wrap(Object value) {
        List list = new ArrayList(1);
        list.add(value);
        return list;
    }

    public static MetadataKey toMetadataKey(CaptureRequest.Key key) {
        return new MetadataKey(key.getName());
    }
}
