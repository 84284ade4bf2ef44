package se.torrolia.pos.sco.adapter.itab;

import se.torrolia.pos.sco.adapter.itab.domain.ItabConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.pos.sco.adapter.type.Item;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SessionStateTransition;
import se.torrolia.pos.sco.adapter.type.StoredItemWeight;
import se.torrolia.pos.sco.adapter.type.StoredItemWeightV3Dot8;
import se.torrolia.pos.sco.adapter.type.SystemInfo;
import se.torrolia.pos.sco.adapter.type.Weight;
import se.torrolia.sco.spi.type.Barcode;

/**
 * iTAB Java API.
 */
public interface ItabApi extends EasyFlowApi, EasyFlowServiceApi {

    /**
     * Opens all items according to the given flags. Please note that all items MUST be opened to be able to use the API.
     *
     * @param openItab true=open iTAB connection
     * @param openScale true=open scale connection
     * @param openLight true=open light tower connection
     * @throws ScoTimeOutException if iTAB connection fails
     * @throws ScoNAKException if iTAB connection fails
     */
    void open(boolean openItab, boolean openScale, boolean openLight) throws ScoTimeOutException, ScoNAKException;

    /**
     * Returns true if SCO and Light Tower connections are open
     *
     * @return true if connections are open
     */
    boolean isOpen();

    /**
     * Only returns true if Light Tower connection is open
     *
     * @return true if the Light Tower connection is open
     */
    boolean isLightTowerOpen();

    /**
     * Closes all connections. Please note that the connections must be closed in order to allow the program to exit.
     */
    void close();

    /**
     * Sets which API version to use. This is to be used by each POS, start with this command followed by the first
     * startSession.
     *
     * @param version
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    void setHighestApiVersion(String version) throws ScoTimeOutException, ScoNAKException;

    /**
     * Returns the API version in use; only methods shown in this interface can set it, through
     * setHighestApiVersion.
     */
    ItabApiVersion getItabApiVersion();

    /**
     * Starts a new session. StartSession should always be preceded by a setHighestApiVersion call.
     *
     * @param receiptId
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    void startSession(String receiptId) throws ScoTimeOutException, ScoNAKException;

    /**
     * Ends the current session. true=kill session (corresponds to POS crash), false=graceful shutdown.
     *
     * @param killSession
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    void endSession(boolean killSession) throws ScoTimeOutException, ScoNAKException;

    /**
     * Next scanned article is non barcoded.
     *
     * @throws ScoTimeOutException
     */
    boolean setNextArticleNonBarcoded() throws ScoTimeOutException;

    /**
     * Abort the NABC selection by the user (e.g. Abort on Article Scan screen).
     *
     * @throws ScoTimeOutException
     */
    boolean abortNextArticleNonBarcoded() throws ScoTimeOutException;

    /**
     * Registers a listener for iTAB events; the listener methods are declared in ItabEventListener
     * and its parent interfaces.
     */
    void addEventListener(ItabEventListener itabEventListener);

    /**
     * Moves the session through the given transition and throws when the SCO times out or answers
     * with a NAK.
     */
    void changeSessionState(final SessionStateTransition sessionStateTransition)
            throws ScoTimeOutException, ScoNAKException;

    /**
     * Same transition as the single-argument form, with a receiptId passed along with it.
     */
    void changeSessionState(final SessionStateTransition sessionStateTransition, String receiptId)
            throws ScoTimeOutException, ScoNAKException;


    /**
     * Forces the SCO into CashierMode after an abort. This should never be necessary except to handle root causes of
     * errors. POS will do nothing until the calling POS calls endCashierMode().
     *
     * @return True if entered CashierMode, False if the SCO is paying at another POS.
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    boolean enterCashierMode() throws ScoTimeOutException, ScoNAKException;

    /**
     * Exit CashierMode and allow POS and attendant to continue processing the sale.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    boolean endCashierMode() throws ScoTimeOutException, ScoNAKException;

    /**
     * Returns the SCO state.
     *
     * @return state of SCO.
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    ScoState getScoState() throws ScoTimeOutException, ScoNAKException;

    /**
     * Looks up the stored weight for the given barcode.
     */
    StoredItemWeight getStoredItemWeight(Barcode sku) throws ScoTimeOutException, ScoNAKException;

    /**
     * Another stored-weight lookup that returns StoredItemWeightV3Dot8; the method name and the
     * return type name carry different version labels.
     */
    StoredItemWeightV3Dot8 getStoredItemWeightV51(Barcode skuCode) throws ScoTimeOutException, ScoNAKException;

    /**
     * Fetches system information from the SCO.
     */
    SystemInfo getSystemInfo() throws ScoTimeOutException, ScoNAKException;

    /**
     * Reads the current weight.
     */
    Weight getWeight() throws ScoTimeOutException, ScoNAKException;

    /**
     * Connection state only; this sends no message to the SCO.
     */
    boolean isConnected();

    /**
     * Asks iTAB if session is occupied by non-attended articles on transport belts etc
     *
     * @return true if occupied
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    boolean isOccupied() throws ScoTimeOutException, ScoNAKException;

    /**
     * Asks whether the system is blocked; this can throw on a timeout or a NAK.
     */
    boolean isSystemBlocked() throws ScoTimeOutException, ScoNAKException;

    /**
     * Belt and arm commands report success as a boolean and only declare a timeout, never a NAK.
     */
    boolean moveAllBelts() throws ScoTimeOutException;

    boolean moveDividerArm() throws ScoTimeOutException;

    /**
     * Removes a listener that was added with addEventListener.
     */
    void removeEventListener(ItabEventListener itabEventListener);

    /**
     * Removes the stored weight for the barcode; the boolean result reports success.
     */
    boolean removeWeight(Barcode sku) throws ScoTimeOutException;

    /**
     * Resumes the session; this can throw on a timeout or a NAK.
     */
    void resume() throws ScoTimeOutException, ScoNAKException;

    /**
     * Configuration setters like this one report success as a boolean and only declare a timeout.
     */
    boolean setMasterDatabase(String path) throws ScoTimeOutException;

    boolean setSerialPortMF(String serialPort) throws ScoTimeOutException;

    /**
     * The control board and light curtain ports are passed as strings, exactly as given.
     */
    boolean setSerialPortTF(String scalePort, String controlBoardPort, String lightCurtainPort) throws ScoTimeOutException;

    /**
     * Starts the pay session; abortPaySession ends it again.
     */
    void startPaySession() throws ScoTimeOutException, ScoNAKException;

    /**
     * Aborts the pay session and exits Pay Mode. Once the confirmation is received the session can resumed.
     *
     * @return True if the aborting command was sent without error, false otherwise
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    boolean abortPaySession() throws ScoTimeOutException, ScoNAKException;

    /**
     * Stops the belts that were started by moveAllBelts.
     */
    boolean stopMoveAllBelts() throws ScoTimeOutException;

    /**
     * Tares the scale; the boolean result reports success.
     */
    boolean tare() throws ScoTimeOutException;

    /**
     * Cancels a pending validation of the given barcode.
     */
    void cancelItemValidation(Barcode sku) throws ScoTimeOutException, ScoNAKException;

    /**
     * Validates the item; registerNewWeight is passed through as given.
     */
    void validateItem(final Item item, boolean registerNewWeight)
            throws ScoTimeOutException, ScoNAKException;

    /**
     * Clears all cached item responses for use when starting a new sale. If we don't do this, valid/invalid states from
     * last sale can affect current sale
     */
    void clearAllCachedValidItemResponses();

    /**
     * Sets the EAN country; the boolean result reports success.
     */
    boolean setEanCountry(String eanCountry) throws ScoTimeOutException;

    /**
     * Signed on. The Attendant signed on at POS.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void signedOn() throws ScoTimeOutException, ScoNAKException;

    /**
     * Signed off. The Attendant signed off at POS.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void signedOff() throws ScoTimeOutException, ScoNAKException;

    /**
     * Called on when the Attendant starts help in POS.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void help() throws ScoTimeOutException, ScoNAKException;

    /**
     * Called on when the Attendant ends help in POS.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void endHelp() throws ScoTimeOutException, ScoNAKException;

    /**
     * Accept any type - full age, underage or restricted articles.
     *
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void ageAccepted() throws ScoTimeOutException, ScoNAKException;

    /**
     * Sent when the POS wants to remove an article.
     *
     * @param barcode the article identification - EAN or NABC.
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void removeArticle(String barcode) throws ScoTimeOutException, ScoNAKException;

    /**
     * Set the iTAB server address.
     *
     * @param server
     * @param startPortNumber
     * @param numberOfPorts
     * @throws ScoTimeOutException
     */
    boolean setAttendServer(String server, int startPortNumber, int numberOfPorts) throws ScoTimeOutException;

    /**
     * Change status in the iTAB health monitoring status screen.
     *
     * @param posId identifier for the POS
     * @param okWarnCritical numeric status to display
     * @param message to display
     * @throws ScoTimeOutException Thrown if connection could not be established within the configured timeout limit
     * @throws ScoNAKException Thrown if SCO returns a nak, indicating that the command is not accepted
     */
    void sendPosStatus(String posId, PosStatusType okWarnCritical, String message)
            throws ScoTimeOutException, ScoNAKException;

    /**
     * Turns the light tower on in one colour, either steady or blinking.
     */
    boolean lightOn(Color color, boolean blink) throws ScoTimeOutException;

    boolean lightOff() throws ScoTimeOutException;

    /**
     * Sets the serial port for the light tower; a timeout can occur.
     */
    boolean setSerialPortLightTower(String serialPort) throws ScoTimeOutException;

    /**
     * Returns the iTAB model; this declares no checked exceptions.
     */
    ItabModel getItabModel();

    /**
     * Resets the light tower from the given configuration.
     */
    void resetLightTower(ItabConfiguration itabConfiguration);

    /**
     * Resumes any errors or abuses still pending in the given SCO state.
     */
    void resumeAnyPendingErrorsOrAbuses(ScoState scoState) throws ScoTimeOutException, ScoNAKException;

    /**
     * Colours the light tower can show.
     */
    enum Color {
        GREEN,
        YELLOW,
        RED
    }

    /**
     * Health status levels sent through sendPosStatus.
     */
    enum PosStatusType {
        OK,
        WARN,
        CRITICAL
    }

    /**
     * Possible outcomes of an item validation.
     */
    enum ValidationResult {
        VALIDATION_OK,
        WEIGHT_MISMATCH,
        NOT_HANDLED_TIMEOUT
    }

    /**
     * Start the age check procedure after an over-18-article is added
     *
     * @throws ScoTimeOutException
     * @throws ScoNAKException
     */
    void startAgeCheck() throws ScoTimeOutException, ScoNAKException;

}
