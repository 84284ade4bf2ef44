package se.torrolia.pos.sco.adapter.itab;

/**
 * EasyFlow Service API.
 */
public interface EasyFlowServiceApi {

    /**
     * Put SCO block in learning mode.
     *
     * @param sku for an item that is not in the database (yet)
     * @param itemCount for the article
     */
    void learningEnter(se.torrolia.sco.spi.type.Barcode sku, int itemCount) throws ScoTimeOutException, ScoNAKException;

    /**
     * Properly release SCO block learning mode.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void learningEnd() throws ScoTimeOutException, ScoNAKException;

    /**
     * Enter manual calibration mode.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void manualCalibrationEnter() throws ScoTimeOutException, ScoNAKException;

    /**
     * End manual calibration mode.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void manualCalibrationEnd() throws ScoTimeOutException, ScoNAKException;

    /**
     * Reset manual callibration.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void resetManualCalibration() throws ScoTimeOutException, ScoNAKException;

    /**
     * Restart EasyFlow system
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void easyFlowSystemRestart() throws ScoTimeOutException, ScoNAKException;

    /**
     * Stop the infeed belt.
     */
    void infeedBeltPause() throws ScoTimeOutException, ScoNAKException;

    /**
     * Continue infeed belt.
     */
    void infeedBeltContinue() throws ScoTimeOutException, ScoNAKException;
}
