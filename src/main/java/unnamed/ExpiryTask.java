package unnamed;

import uk.zenlevia.btwallet.HoldService;

/** The expiry posted on HoldService's handler: a hold that runs out ends, a linger stops. */
public final class ExpiryTask implements Runnable {
    public final int classId;
    public final HoldService service;

    public ExpiryTask(int classId, HoldService service) {
        this.classId = classId;
        this.service = service;
    }

    @Override
    public final void run() {
        if (HoldService.state == HoldMode.HOLD) {
            service.endHold("expired");
        } else if (HoldService.state == HoldMode.LINGER) {
            DebugLog.log("linger ended", false);
            service.stopSelf();
        }
    }
}
