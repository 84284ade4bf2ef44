package se.torrolia.pos.sco.adapter.itab;

import se.torrolia.pos.sco.adapter.type.Calibrated;
import se.torrolia.pos.sco.adapter.type.ItemLearned;

/**
 * EasyFlow Service interface listener.
 */
public interface EasyFlowServiceEventListener {

    /**
     * An item has been learned.
     *
     * @param scoId assigned by emulator
     * @param item information about the item learned.
     */
    void learned(int scoId, ItemLearned item);

    /**
     * A calibration has been made.
     *
     * @param scoId assigned by emulator
     * @param calibrated information about the calibration.
     */
    void calibrated(int scoId, Calibrated calibrated);

    /**
     * Auto calibration started.
     *
     * @param scoId
     */
    void autoCalibrating(int scoId);

    /**
     * Auto calibration finished.
     *
     * @param scoId
     */
    void autoCalibratingDone(int scoId);
}
