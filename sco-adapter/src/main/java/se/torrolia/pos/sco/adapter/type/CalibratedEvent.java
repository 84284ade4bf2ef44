/*
 * Wraps a Calibrated outcome in an event of type CALIBRATED, so listeners can tell it apart by
 * type and read it through getCalibrated.
 */
package se.torrolia.pos.sco.adapter.type;

import se.torrolia.sco.spi.event.SelfCheckoutEvent;

/**
 * A calibration has finished.
 */
public class CalibratedEvent extends SelfCheckoutEvent {

    private final Calibrated calibrated;

    public CalibratedEvent(Calibrated calibrated) {
        super(ItabSelfCheckoutEventType.CALIBRATED);
        this.calibrated = calibrated;
    }

    public Calibrated getCalibrated() {
        return calibrated;
    }
}
