/*
 * Immutable value describing a closed camera: its id and close reason, both required, plus an
 * optional retry count, retry, open, active and closing durations, an exception and an error code.
 * equals compares every field, hashCode folds them in with a multiplier of 31, and toString lists
 * them all with the id passed through CameraIdFormatter.
 */
package unnamed;

public final class CameraStateClosed extends CameraStateBase {
    public final String cameraId;
    public final CameraClosedReason closedReason;
    public final Integer retryCount;
    public final NanoDuration retryDurationNs;
    public final Throwable exception;
    public final NanoDuration openDurationNs;
    public final NanoDuration activeDurationNs;
    public final NanoDuration closingDurationNs;
    public final ReasonCode errorCode;

    public CameraStateClosed(String cameraId, CameraClosedReason closedReason, Integer retryCount, NanoDuration retryDurationNs, Throwable exception, NanoDuration openDurationNs, NanoDuration activeDurationNs, NanoDuration closingDurationNs, ReasonCode errorCode) {
        // These calls throw NullPointerException for a null id or reason; every other argument may
        // be null.
        cameraId.getClass();
        closedReason.getClass();
        this.cameraId = cameraId;
        this.closedReason = closedReason;
        this.retryCount = retryCount;
        this.retryDurationNs = retryDurationNs;
        this.exception = exception;
        this.openDurationNs = openDurationNs;
        this.activeDurationNs = activeDurationNs;
        this.closingDurationNs = closingDurationNs;
        this.errorCode = errorCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraStateClosed)) {
            return false;
        }
        CameraStateClosed cameraStateClosed = (CameraStateClosed) obj;
        // closedReason is compared by reference; every other field goes through
        // StringUtils.equalsNullSafe.
        return StringUtils.equalsNullSafe(this.cameraId, cameraStateClosed.cameraId) && this.closedReason == cameraStateClosed.closedReason && StringUtils.equalsNullSafe(this.retryCount, cameraStateClosed.retryCount) && StringUtils.equalsNullSafe(this.retryDurationNs, cameraStateClosed.retryDurationNs) && StringUtils.equalsNullSafe(this.exception, cameraStateClosed.exception) && StringUtils.equalsNullSafe(this.openDurationNs, cameraStateClosed.openDurationNs) && StringUtils.equalsNullSafe(this.activeDurationNs, cameraStateClosed.activeDurationNs) && StringUtils.equalsNullSafe(this.closingDurationNs, cameraStateClosed.closingDurationNs) && StringUtils.equalsNullSafe(this.errorCode, cameraStateClosed.errorCode);
    }

    @Override
    public final int hashCode() {
        // Starts from cameraId's hash times 31 plus the reason's hash, then multiplies by 31
        // before adding each later field. For example, id hash 1 and reason hash 2 give (2 + 31) *
        // 31 = 1023 before retryCount is added. A null field adds 0, and int overflow simply
        // wraps.
        int hashCode = (this.closedReason.hashCode() + (this.cameraId.hashCode() * 31)) * 31;
        Integer num = this.retryCount;
        int hashCode2 = (hashCode + (num == null ? 0 : num.hashCode())) * 31;
        NanoDuration durationNs = this.retryDurationNs;
        // Each duration contributes only Long.hashCode of its nanos value.
        int hashCode3 = (hashCode2 + (durationNs == null ? 0 : Long.hashCode(durationNs.nanos))) * 31;
        Throwable th = this.exception;
        int hashCode4 = (hashCode3 + (th == null ? 0 : th.hashCode())) * 31;
        NanoDuration durationNs2 = this.openDurationNs;
        int hashCode5 = (hashCode4 + (durationNs2 == null ? 0 : Long.hashCode(durationNs2.nanos))) * 31;
        NanoDuration durationNs3 = this.activeDurationNs;
        int hashCode6 = (hashCode5 + (durationNs3 == null ? 0 : Long.hashCode(durationNs3.nanos))) * 31;
        NanoDuration durationNs4 = this.closingDurationNs;
        int hashCode7 = (hashCode6 + (durationNs4 == null ? 0 : Long.hashCode(durationNs4.nanos))) * 31;
        ReasonCode reasonCode = this.errorCode;
        // The error code adds its int value last, with no further multiplication by 31.
        return hashCode7 + (reasonCode != null ? Integer.hashCode(reasonCode.value) : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CameraStateClosed(cameraId=");
        // The id is printed through CameraIdFormatter rather than as the raw string; the other
        // fields print with their own toString.
        sb.append(CameraIdFormatter.format(this.cameraId));
        sb.append(", cameraClosedReason=");
        sb.append(this.closedReason);
        sb.append(", cameraRetryCount=");
        sb.append(this.retryCount);
        sb.append(", cameraRetryDurationNs=");
        sb.append(this.retryDurationNs);
        sb.append(", cameraException=");
        sb.append(this.exception);
        sb.append(", cameraOpenDurationNs=");
        sb.append(this.openDurationNs);
        sb.append(", cameraActiveDurationNs=");
        sb.append(this.activeDurationNs);
        sb.append(", cameraClosingDurationNs=");
        sb.append(this.closingDurationNs);
        sb.append(", cameraErrorCode=");
        sb.append(this.errorCode);
        sb.append(")");
        return sb.toString();
    }
}
