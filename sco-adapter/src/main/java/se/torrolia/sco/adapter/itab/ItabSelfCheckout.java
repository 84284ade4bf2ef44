/*
 * Adapts a self-checkout unit reached through ItabApi to the self-checkout SPI, and works in both
 * directions. Calls from the point-of-sale side are forwarded to the api: receipts, state changes,
 * item validation, identification, learning, calibration and admin. The api's timeout and NAK
 * failures are mapped by handleException to SPI exceptions, although several callers first ask the
 * unit whether an abuse or error is pending. The constructor registers the object as the api's
 * event listener. Unit callbacks become SPI events, which go to the listener that
 * onSelfCheckoutOpened stores. Fields such as posState, isOccupied, currentItemValidationState,
 * busyMessageKey and beltArmMoved carry state between the two directions.
 */
package se.torrolia.sco.adapter.itab;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ItabEventListener;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.itab.events.AgeVerificationEvent;
import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.ArticleInfo;
import se.torrolia.pos.sco.adapter.type.Calibrated;
import se.torrolia.pos.sco.adapter.type.CalibratedEvent;
import se.torrolia.pos.sco.adapter.type.ItemLearned;
import se.torrolia.pos.sco.adapter.type.ItemLearnedEvent;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.SystemStatus;
import se.torrolia.sco.adapter.itab.servicecommands.GetLastErrorAndAbuse;
import se.torrolia.sco.adapter.itab.servicecommands.GetStoredArticleWeight;
import se.torrolia.sco.adapter.itab.servicecommands.GetSystemInfo;
import se.torrolia.sco.adapter.itab.servicecommands.GetWeight;
import se.torrolia.sco.adapter.itab.servicecommands.MoveAllBelts;
import se.torrolia.sco.adapter.itab.servicecommands.MoveDividerArm;
import se.torrolia.sco.adapter.itab.servicecommands.RemoveWeight;
import se.torrolia.sco.adapter.itab.servicecommands.ServiceRestarter;
import se.torrolia.sco.adapter.itab.servicecommands.StopMoveAllBelts;
import se.torrolia.sco.adapter.itab.servicecommands.Tare;
import se.torrolia.sco.spi.Administration;
import se.torrolia.sco.spi.ClientMessages;
import se.torrolia.sco.spi.ItemIdentifier;
import se.torrolia.sco.spi.ItemValidationState;
import se.torrolia.sco.spi.ItemValidator;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.PosEvents;
import se.torrolia.sco.spi.SelfCheckout;
import se.torrolia.sco.spi.admin.AdminCommand;
import se.torrolia.sco.spi.event.AbuseEvent;
import se.torrolia.sco.spi.event.AutoResumeEvent;
import se.torrolia.sco.spi.event.BlockedEvent;
import se.torrolia.sco.spi.event.BusyStartEvent;
import se.torrolia.sco.spi.event.BusyStopEvent;
import se.torrolia.sco.spi.event.ItemIdentificationCancelledEvent;
import se.torrolia.sco.spi.event.ItemIdentificationEvent;
import se.torrolia.sco.spi.event.ItemIdentificationStoppedEvent;
import se.torrolia.sco.spi.event.ItemValidationEvent;
import se.torrolia.sco.spi.event.ManualItemSelectionEvent;
import se.torrolia.sco.spi.event.ManualWeightItemConfirmationEvent;
import se.torrolia.sco.spi.event.SelfCheckoutEvent;
import se.torrolia.sco.spi.event.SelfCheckoutEventListener;
import se.torrolia.sco.spi.event.UnexpectedItemWeightEvent;
import se.torrolia.sco.spi.exception.SelfCheckoutCommunicationException;
import se.torrolia.sco.spi.exception.SelfCheckoutCustomerCausedException;
import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.exception.SelfCheckoutIllegalStateException;
import se.torrolia.sco.spi.exception.SelfCheckoutOccupiedException;
import se.torrolia.sco.spi.exception.SelfCheckoutPendingAbuseException;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.Item;
import se.torrolia.sco.spi.type.ItemSelectionInfo;
import se.torrolia.sco.spi.type.ManualSelectionInfo;
import se.torrolia.sco.spi.type.PosState;
import se.torrolia.sco.spi.type.SelfCheckoutRole;
import se.torrolia.sco.spi.type.SelfCheckoutStatus;
import se.torrolia.sco.spi.type.Weight;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * One object serves every SPI role: itemValidator, administration, posEvents and itemIdentifier
 * all return this, so each role reads and writes the same fields below.
 */
public class ItabSelfCheckout implements SelfCheckout, PosEvents, Administration, ItemValidator, ItemIdentifier, ItabEventListener, ItabAdminApi {

    private static final Logger log = LoggerFactory.getLogger(ItabSelfCheckout.class);
    /**
     * Logged on the NAK paths that then call checkForPendingErrorOrAbuse to find out whether the
     * unit has moved into an abuse or error session.
     */
    private static final String NAK_RECEIVED_MAY_BE_PENDING_ABUSE = "Nak received, may be pending abuse";
    public static final String RESOURCE_BUNDLE_BASE_NAME = "se.torrolia.pos.sco.adapter.itab.bundle.ItabAdapterStrings";
    /**
     * Multiplier used by getWeightInGrams, because SPI weights arrive as decimal kilograms and the
     * unit's item takes whole grams.
     */
    private static final BigDecimal KILO_TO_GRAM_CONVERSION = new BigDecimal(1000);
    /**
     * Only reported through maxPendingValidations; nothing in this class counts or limits
     * outstanding validations itself.
     */
    private static final int MAX_PENDING_VALIDATIONS = 2;

    private final ItabApi api;
    private ItabConfiguration configuration;
    private SelfCheckoutEventListener selfCheckoutEventListener;
    /**
     * Keyed by the text before the first colon of a status detail string, with the whole string as
     * the value; a later status for the same prefix replaces the earlier one.
     */
    private Map<String, String> systemStatus = new HashMap<>();
    /**
     * Non-null while the unit reports a busy phase (auto-calibration or initiation); both the busy
     * callbacks and getSelfCheckoutStatusFromState write it, and getBusyMessage reads it.
     */
    private LanguageResourceKey busyMessageKey;
    private boolean systemBlocked;
    /**
     * Stays "-" until the first error that maps to a language key arrives; afterwards it holds
     * that key's text for the admin commands.
     */
    private String lastErrorEvent = "-";
    private String lastAbuseEvent = "-";
    private final ServiceRestarter serviceRestarter = new ServiceRestarter();
    private ItabLanguageHelper itabLanguageHelper;
    /**
     * Mirrors the last state that setItemValidationState applied without failure; DISABLED
     * corresponds to cashier mode on the unit.
     */
    private ItemValidationState currentItemValidationState = ItemValidationState.ENABLED;
    /**
     * Changed only after the matching api call succeeds, and handed to the language helper so
     * error keys can depend on where the order is.
     */
    private PosState posState = PosState.IDLE;
    /**
     * Cached result of the latest occupancy query, from isFree or from the NAK diagnosis in
     * startReceipt; error() passes it to the language helper.
     */
    private boolean isOccupied;
    /**
     * Set by the armMoved callback and cleared at receipt start; getEndOfOrderMessage reads it and
     * clears it again.
     */
    private boolean beltArmMoved;
    private ItabClientMessages itabClientMessages;
    /**
     * When false, convertItem leaves out the age restriction and the attention flag, so the unit
     * never gets them.
     */
    private boolean itabAttendantConfigured = false;

    /**
     * Null until onSelfCheckoutOpened creates it; removeItem skips delegation while it is null.
     */
    private RemoveItemHandler removeItemHandler;

    /**
     * Registration with the api happens here, so unit callbacks can arrive before
     * onSelfCheckoutOpened; fireSelfCheckoutEvent drops any that come before a listener is set.
     */
    public ItabSelfCheckout(ItabApi itabApi, ItabConfiguration itabConfiguration) {
        systemBlocked = false;
        api = itabApi;
        itabLanguageHelper = new ItabLanguageHelper(itabConfiguration.getScoModel());
        itabClientMessages = new ItabClientMessages(itabLanguageHelper);
        api.addEventListener(this);
        this.configuration = itabConfiguration;
    }

    @Override
    public void onSelfCheckoutCreated() throws SelfCheckoutException {

    }

    @Override
    public void onSelfCheckoutAllAdaptersCreated() throws SelfCheckoutException {

    }

    public void setItabAttendantConfigured(boolean itabAttendantConfigured) {
        this.itabAttendantConfigured = itabAttendantConfigured;
    }

    @Override
    public void onSelfCheckoutOpened(SelfCheckoutEventListener selfCheckoutEventListener) throws SelfCheckoutException {
        this.selfCheckoutEventListener = selfCheckoutEventListener;
        removeItemHandler = new RemoveItemHandler(selfCheckoutEventListener, api);
    }

    @Override
    public void onSelfCheckoutClosed() throws SelfCheckoutException {
        // Only the listener is cleared, so later callbacks are dropped; removeItemHandler keeps
        // the instance created at open.
        selfCheckoutEventListener = null;
    }

    @Override
    public void reconnect() {

    }

    @Override
    public String getSelfCheckoutName() {
        return null;
    }

    @Override
    public String getResourceBundleBaseName() {
        return RESOURCE_BUNDLE_BASE_NAME;
    }

    @Override
    public ClientMessages getClientMessages() {
        // Built once in the constructor from the same language helper that maps abuse and error
        // keys.
        return itabClientMessages;
    }

    @Override
    public Optional<LanguageResourceKey> getEndOfOrderMessage() {
        // One-shot: the flag is cleared when read, so the belt-arm message is returned for one end
        // of order only, unless armMoved fires again.
        if (beltArmMoved) {
            beltArmMoved = false;
            return Optional.of(new LanguageResourceKey("itab.endoforder.beltarmmoved"));
        }
        return Optional.empty();
    }

    @Override
    public Optional<LanguageResourceKey> getBusyMessage() {
        if (busyMessageKey != null) {
            return Optional.of(busyMessageKey);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public ItemValidator itemValidator() {
        return this;
    }

    @Override
    public int maxPendingValidations() {
        return MAX_PENDING_VALIDATIONS;
    }

    @Override
    public Administration administration() {
        return this;
    }

    @Override
    public PosEvents posEvents() {
        return this;
    }

    @Override
    public void startReceipt(String receiptId) throws SelfCheckoutException {
        try {
            // Cleared before the session starts, so an arm movement from the previous order does
            // not show up in this order's end message.
            beltArmMoved = false;
            api.startSession(receiptId);
            // Reached only when startSession returns normally, so a refused start leaves posState
            // as it was.
            posState = PosState.MID_ORDER;
        } catch (ScoNAKException e) {
            log.warn("received nak", e);
            // Throws SelfCheckoutPendingAbuseException and ends the diagnosis when the session is
            // ABUSE or ERROR; otherwise execution continues with the weight check.
            checkForPendingErrorOrAbuse();
            try {
                log.debug("checking weight");
                int weight = api.getWeight().getWeightScale1();
                // A reading of 0 goes on to the occupancy check; any positive reading, for example
                // 12, is reported as a customer-caused error asking to clear the packing area.
                if (weight > 0) {
                    throw new SelfCheckoutCustomerCausedException(new LanguageResourceKey("itab.message.weightnotzerowhenstarting" + itabLanguageHelper.getPackingAreaSuffix()));
                } else {
                    log.debug("checking if occupied");
                    // Also refreshes the cached occupancy that error() later passes to the
                    // language helper.
                    isOccupied = api.isOccupied();
                    if (isOccupied) {
                        log.debug("occupied when starting");
                        throw new SelfCheckoutOccupiedException();
                    } else {
                        throw new SelfCheckoutCustomerCausedException(new LanguageResourceKey("itab.message.unknownnakwhenstarting" + itabLanguageHelper.getModelSuffix()));
                    }
                }
            } catch (ScoTimeOutException | ScoNAKException scoTOE) {
                // Only timeout or NAK from the diagnostic calls lands here; the SPI exceptions
                // thrown above are not caught by this clause and reach the caller unchanged.
                handleException("Problem checking weight or state", scoTOE);
            }
        } catch (ScoTimeOutException scoTOE) {
            handleException("start receipt failed", scoTOE);
        }
    }

    @Override
    public boolean isFree() throws SelfCheckoutException {
        // Also updates the cached isOccupied, which later decides how error callbacks are worded.
        try {
            isOccupied = api.isOccupied();
            return !isOccupied;
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("check if occupied failed", e);
            // handleException always throws, so this return is only there for the compiler.
            return false;
        }
    }

    @Override
    public void requestPosStateChange(PosState newPosState) throws SelfCheckoutException {
        try {
            // States other than IDLE, MID_ORDER and TENDER make no api call, but are still stored
            // in posState.
            switch (newPosState) {
                case IDLE:
                    api.endSession(true);
                    break;
                case MID_ORDER:
                    // May throw SelfCheckoutIllegalStateException, which is not one of the caught
                    // types, so it propagates and posState stays unchanged.
                    changeStateToMidOrder();
                    break;
                case TENDER:
                    api.startPaySession();
                    break;
                default:
                    break;
            }
            posState = newPosState;
        } catch (ScoTimeOutException e) {
            handleException("pos state change failed", e);
        } catch (ScoNAKException e) {
            // If the session is not ABUSE or ERROR, checkForPendingErrorOrAbuse returns normally,
            // so the method returns without throwing and posState is not updated.
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        }
    }

    /**
     * Returning to MID_ORDER is allowed only from a PAY session, where it aborts payment. Any
     * other session state throws SelfCheckoutIllegalStateException.
     */
    private void changeStateToMidOrder() throws ScoTimeOutException, ScoNAKException, SelfCheckoutIllegalStateException {
        // The session state is read fresh from the unit instead of trusting posState, because the
        // unit may have left PAY on its own.
        SessionState oldState = api.getScoState().getSessionState();
        if (oldState.equals(SessionState.PAY)) { // If we are changing state from pay
            api.abortPaySession();
        } else {
            throw new SelfCheckoutIllegalStateException("MID_ORDER only from PAY, session is " + oldState, null);
        }
    }

    @Override
    public void validateItem(Item item) throws SelfCheckoutException {
        // Differs from acceptItem only in the false flag passed to the api and in how a NAK is
        // handled.
        se.torrolia.pos.sco.adapter.type.Item convertedItem = convertItem(item);
        try {
            api.validateItem(convertedItem, false);
        } catch (ScoTimeOutException e) {
            handleException("failed valid item", e);
        } catch (ScoNAKException e) {
            log.debug("received nak on validate item. Expecting an abuse or error to follow, throwing SelfCheckoutPendingAbuseException...", e);
            // No state query is made here: a NAK is reported straight away as a pending abuse, so
            // the caller waits for the abuse or error callback that follows.
            throw new SelfCheckoutPendingAbuseException();
        }
    }

    /**
     * Returns normally for any session state other than ABUSE or ERROR, so each caller decides
     * whether a plain NAK is still an error; the pending-abuse exception is not caught by the
     * clause below.
     */
    private void checkForPendingErrorOrAbuse() throws SelfCheckoutException {
        try {
            log.debug("received nak, checking is state is abuse or error");
            ScoState state = api.getScoState();
            if (state.getSessionState().equals(SessionState.ABUSE) || state.getSessionState().equals(SessionState.ERROR)) {
                throw new SelfCheckoutPendingAbuseException();
            }
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("failed check for abuse or error", e);
        }
    }

    @Override
    public void acceptItem(Item item) throws SelfCheckoutException {
        // Same conversion as validateItem but with the true flag; here a NAK becomes an
        // illegal-state exception through handleException, without a pending-abuse check.
        se.torrolia.pos.sco.adapter.type.Item convertedItem = convertItem(item);
        try {
            api.validateItem(convertedItem, true);
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("register item failure", e);
        }
    }

    @Override
    public void removeItem(Barcode barcode, WeightValidationRule rule) throws SelfCheckoutException {
        try {
            // In cashier mode the article is removed directly by its barcode data. Otherwise
            // RemoveItemHandler handles the removal with this object as validator, and nothing
            // happens before the checkout is opened.
            if (isInCashierMode()) {
                api.removeArticle(barcode.getData());
            } else if (removeItemHandler != null) {
                removeItemHandler.removeItem(barcode, itemValidator(), rule);
            }
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("remove article failed", e);
        }
    }

    @Override
    public boolean isInCashierMode() {
        // Both conditions must hold: validation DISABLED alone does not count as cashier mode
        // while the handler reports that it is not in normal validation.
        return this.currentItemValidationState.equals(ItemValidationState.DISABLED) && removeItemHandler.isInNormalValidation();
    }

    @Override
    public void enterNonBarcodedState() throws SelfCheckoutException {
        // Does nothing for models or validation states where isNonBarcodeHandlingNeeded is false;
        // abortNonBarcodedState applies the same gate so enter and abort stay paired.
        if (!isNonBarcodeHandlingNeeded()) {
            return;
        }

        try {
            api.setNextArticleNonBarcoded();
        } catch (ScoTimeOutException e) {
            handleException("enter non barcoded failed", e);
        }
    }

    @Override
    public void abortNonBarcodedState() throws SelfCheckoutException {
        if (!isNonBarcodeHandlingNeeded()) {
            return;
        }

        try {
            api.abortNextArticleNonBarcoded();
        } catch (ScoTimeOutException e) {
            handleException("exit non barcoded failed", e);
        }
    }

    /**
     * TWINFLOW needs non-barcode handling while validation is ENABLED, EASYFLOW only while it is
     * DISABLED, and every other model never needs it; for example, EASYFLOW in cashier mode
     * returns true.
     */
    private boolean isNonBarcodeHandlingNeeded() {
        boolean shouldHandle = false;
        switch (configuration.getScoModel()) {
            case TWINFLOW:
                shouldHandle = currentItemValidationState.equals(ItemValidationState.ENABLED);
                break;
            case EASYFLOW:
                shouldHandle = currentItemValidationState.equals(ItemValidationState.DISABLED);
                break;
            default:
                break;
        }
        return shouldHandle;
    }

    @Override
    public void resume() throws SelfCheckoutException {
        try {
            api.resume();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("resume failed", e);
        }
    }

    @Override
    public void setItemValidationState(ItemValidationState state) throws SelfCheckoutException {
        if (api == null) {
            throw new SelfCheckoutException("No Api");
        }

        try {
            // currentItemValidationState is updated only after the api call succeeds; states
            // outside the two cases are stored without any call to the unit.
            switch (state) {
                case DISABLED:  // If we want our item validation state to be disabled we set Enable cashiermode
                    api.enterCashierMode();
                    break;
                case ENABLED:  // If we want our item validation state to be enabled we disable Enable cashiermode
                    api.endCashierMode();
                    break;
                default:
                    break;
            }
            currentItemValidationState = state;
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("set item validation state failed", e);
        }
    }

    @Override
    public void cancelItemValidation(Barcode barcode) throws SelfCheckoutException {
        try {
            api.cancelItemValidation(barcode);
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("cancel valid article failed", e);
        }
    }

    /**
     * The fourth constructor argument is always null here. The weight is set only when the SPI
     * item has one, and attention is set only for configured attendants with flagged items.
     */
    private se.torrolia.pos.sco.adapter.type.Item convertItem(Item item) {
        se.torrolia.pos.sco.adapter.type.Item newItem = new se.torrolia.pos.sco.adapter.type.Item(item.getBarcode(), item.getName(), item.getWeightValidationRule(), null,
                this.itabAttendantConfigured ? item.getAgeRestriction() : null, item.getQuantity());

        if (item.getWeight() != null) {
            newItem.setWeight(getWeightInGrams(item.getWeight()));
        }

        if (itabAttendantConfigured && item.isAttention()) {
            newItem.setAttention(Boolean.TRUE);
        }

        return newItem;
    }

    /**
     * The decimal kilograms are multiplied by 1000 and intValue drops the fraction, so 0.2505 kg
     * gives 250.5 and then 250 grams.
     */
    private Integer getWeightInGrams(Weight weight) {
        BigDecimal weightOfArticle = weight.getAmount();
        weightOfArticle = weightOfArticle.multiply(KILO_TO_GRAM_CONVERSION);
        return weightOfArticle.intValue();
    }

    @Override
    public void abuse(int messageId, AbuseType scoAbuse) {
        log.debug("abuse() messageId=" + messageId + ", AbuseType=" + scoAbuse);
        LanguageResourceKey key = itabLanguageHelper.getLanguageResourceKeyForAbuse(scoAbuse);
        if (key != null) {
            lastAbuseEvent = key.toString();
            fireSelfCheckoutEvent(new AbuseEvent(key, true));
        } else {
            log.error("ABUSE NOT HANDLED :: " + scoAbuse);
        }
    }

    @Override
    public void error(int messageId, ScoError scoError) {
        log.debug("error() messageId=" + messageId + ", ScoError=" + scoError);
        LanguageResourceKey key = itabLanguageHelper.getLanguageResourceKeyForError(scoError, posState, isOccupied);
        if (key != null) {
            lastErrorEvent = key.toString();
            fireSelfCheckoutEvent(new AbuseEvent(key, false));
        } else {
            log.error("ERROR NOT HANDLED :: " + scoError);
        }
    }

    @Override
    public void itemHandled(int messageId, Barcode itemBarcode) {
        // The three item callbacks each turn a unit result for one barcode into an
        // ItemValidationEvent: ok, timeout or reminder.
        fireSelfCheckoutEvent(ItemValidationEvent.validationOk(itemBarcode));
    }

    @Override
    public void itemNotHandledTimeOut(int messageId, Barcode itemBarcode) {
        fireSelfCheckoutEvent(ItemValidationEvent.validationNotHandledTimeout(itemBarcode, itabLanguageHelper.keyWithPackingArea("itab.validation.timeout")));
    }

    @Override
    public void itemReminder(int messageId, Barcode itemBarcode) {
        fireSelfCheckoutEvent(ItemValidationEvent.validationReminder(itemBarcode, itabLanguageHelper.keyWithPackingArea("itab.validation.reminder")));
    }

    /**
     * All unit callbacks go through here. They reach the listener set in onSelfCheckoutOpened, and
     * onSelfCheckoutClosed sets that listener back to null; without a listener the event is dropped.
     */
    private void fireSelfCheckoutEvent(SelfCheckoutEvent event) {
        // Reached for every unit callback; drops the event while no checkout is open, that is
        // before the first open or after a close.
        if (selfCheckoutEventListener == null) {
            log.debug("Self checkout not open, dropping " + event);
            return;
        }
        selfCheckoutEventListener.onSelfCheckoutEvent(event);
    }

    @Override
    public void autoResume(int messageId) {
        log.debug("autoResume() messageId=" + messageId);
        fireSelfCheckoutEvent(new AutoResumeEvent());
    }

    @Override
    public void systemstatus(int messageId, SystemStatus systemStatus, String statusDetails, Boolean systemBlocked) {
        log.debug("systemstatus() messageId=" + messageId + ", SystemStatus=" + systemStatus.toString() + ", StatusDetails=" + statusDetails + ", SystemBlocked=" + systemBlocked);
        String[] deviceAndDetails = statusDetails.split(":");
        if (deviceAndDetails.length > 1) {
            this.systemStatus.put(deviceAndDetails[0], statusDetails);
        }
        this.systemBlocked = systemBlocked;
        if (systemBlocked) {
            fireSelfCheckoutEvent(new BlockedEvent());
        }
    }

    @Override
    public void remoteAgeAccepted(int messageId, Integer operatorId, Integer ageLevel, String verificationType) {
        log.debug("remoteAgeAccepted() messageId={}, operatorId={}, ageLevel={}, verificationType={}",
                messageId, operatorId, ageLevel, verificationType);
        // The numeric operator id is passed on as text, and stays null when the unit sends none.
        fireSelfCheckoutEvent(new AgeVerificationEvent(true, ageLevel, verificationType,
                operatorId != null ? String.valueOf(operatorId) : null));

    }

    @Override
    public void ageNotAccepted(int messageId) {
        log.debug("ageNotAccepted() messageId={}", messageId);
        fireSelfCheckoutEvent(new AgeVerificationEvent(false, null, null, null));
    }

    @Override
    public void remoteResume(int id, Integer operatorId) {
        //No operation, we are already doing the relevant callbacks to core for this through other events
    }

    @Override
    public void remoteAcceptWeight(int messageId, Integer operatorId, Barcode barcode, boolean weightAccepted) {
        //No operation, we are already doing the relevant callbacks to core for this through other events
    }

    @Override
    public void itemIdentified(int id, Barcode itemBarcode, Integer count) {
        log.debug("identified item:" + itemBarcode + " count:" + count);
        fireSelfCheckoutEvent(new ItemIdentificationEvent(itemBarcode, count));
    }

    @Override
    public void invalidItemIdentification(Barcode barcode) throws SelfCheckoutException {
        try {
            api.invalidArticle(barcode);
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("invalid item identification", e);
        }
    }

    @Override
    public void manualSelectionNeeded(int messageId, SelfCheckoutRole selectionType, String urlVideoStream, List<ArticleInfo> articleInfos) {
        log.debug("manual selection:" + selectionType + " url" + urlVideoStream + " articles " + articleInfos);
        fireSelfCheckoutEvent(new ManualItemSelectionEvent(createManualSelectionInfo(selectionType, urlVideoStream, articleInfos)));
    }

    private ManualSelectionInfo createManualSelectionInfo(SelfCheckoutRole selectionType, String url, List<ArticleInfo> articleInfos) {
        List<ItemSelectionInfo> selections = getOrderedListFromArticleInfos(articleInfos);
        return new ManualSelectionInfo(selectionType, url, selections);
    }

    private List<ItemSelectionInfo> getOrderedListFromArticleInfos(List<ArticleInfo> articleInfos) {
        // Sorts the caller's list in place, so the list the unit callback supplied is reordered as
        // well.
        Collections.sort(articleInfos);
        List<ItemSelectionInfo> selections = new ArrayList<>();
        for (ArticleInfo articleInfo : articleInfos) {
            selections.add(new ItemSelectionInfo(new Barcode(articleInfo.getArticleBarcode()), articleInfo.getCount(), articleInfo.getThumbnail()));
        }
        return selections;
    }

    /**
     * Starts tunnel processing on the unit; identified items then come back through
     * itemIdentified, and a pause through tunnelProcessingPaused.
     */
    public void startItemIdentification() throws SelfCheckoutException {
        log.debug("enter startItenIdentification");
        try {
            api.startTunnelProcessing();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("start item indentification", e);
        }
    }

    public void stopItemIdentification(boolean clear) throws SelfCheckoutException {
        log.debug("enter stopItemIdentification");
        try {
            // The clear flag is passed through unchanged; when the pause takes effect the unit
            // reports it with tunnelProcessingPaused.
            api.pauseTunnelProcessing(clear);
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("stop item identification", e);
        }
    }

    public void manualItemSelectionResponse(Barcode barcode, int count) throws SelfCheckoutException {
        log.debug("enter manualItemSelectionResponse");
        try {
            api.articleSelected(barcode, count);
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("manualItemSelectionResponse", e);
        }
    }

    public void manualItemSelectionAbort() throws SelfCheckoutException {
        log.debug("enter manualItemSelectionAbort");
        try {
            api.abort();
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("failed manual selection abort", e);
        }
    }

    /**
     * Called by clients to confirm price for a weight article.
     *
     * @param barcode of the weight article being confirmed.
     * @throws SelfCheckoutException in case of problem with communication.
     */
    public void manualWeightItemConfirmationResponse(Barcode barcode) throws SelfCheckoutException {
        log.debug("enter manualWeightItemConfirmationResponse");
        try {
            // The count is fixed at 1 for confirmation of a weight-priced article.
            api.weightPricedArticleConfirmed(barcode, 1);
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("manualWeightItemConfirmationResponse", e);
        }
    }

    /**
     * Called by clients to confirm that a weight article was not recognized by
     * the customer.
     *
     * @throws SelfCheckoutException in case of problem with communication.
     */
    public void manualWeightItemConfirmationReject() throws SelfCheckoutException {
        log.debug("enter manualWeightItemConfirmationReject");
        try {
            // Uses the same abort call as manualItemSelectionAbort and unexpectedItemWeightIgnore;
            // which open dialog it ends is decided by the unit.
            api.abort();
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("manualWeightItemConfirmationReject", e);
        }
    }

    public void unexpectedItemWeightAccept() throws SelfCheckoutException {
        log.debug("enter unexpectedItemWeightAccept");
        try {
            // Answers the unit's attendant weight verification, which attendantWeightVerification
            // earlier forwarded as UnexpectedItemWeightEvent.
            api.attendantWeightAccepted();
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("unexpectedItemWeightAccept", e);
        }
    }

    public void unexpectedItemWeightIgnore() throws SelfCheckoutException {
        log.debug("enter unexpectedItemWeightIgnore");
        try {
            api.abort();
        } catch (ScoNAKException e) {
            log.debug(NAK_RECEIVED_MAY_BE_PENDING_ABUSE, e);
            checkForPendingErrorOrAbuse();
        } catch (ScoTimeOutException e) {
            handleException("unexpectedItemWeightIgnore", e);
        }
    }

    public boolean hasItemIdentification() {
        // Reads the model from the api rather than from the configuration used elsewhere in this
        // class.
        return (api != null) && api.getItabModel().equals(ItabModel.EASYFLOW);
    }

    public ItemIdentifier itemIdentifier() {
        return this;
    }

    @Override
    public void manualWeightPriceConfirmation(int messageId, Barcode barcode, String url, String thumbnailUrl) {
        log.debug("manual weight price confirmation barcode:" + barcode + " url:" + url + " thumbnailurl:" + thumbnailUrl);
        fireSelfCheckoutEvent(new ManualWeightItemConfirmationEvent(barcode, url, thumbnailUrl));
    }

    @Override
    public void attendantWeightVerification(int messageid, Barcode barcode, Weight weight, Weight storedWeight) {
        log.debug("attendant weight verification:" + barcode + " weight:" + weight + " storedweight:" + storedWeight);
        // Forwards both the measured weight and the stored weight, so the client can show the
        // difference the unit found.
        fireSelfCheckoutEvent(new UnexpectedItemWeightEvent(barcode, weight, storedWeight));
    }

    @Override
    public void tunnelProcessingPaused() {
        log.debug("tunnel processing paused");
        // The unit confirms that tunnel processing has stopped; this may follow
        // stopItemIdentification.
        fireSelfCheckoutEvent(new ItemIdentificationStoppedEvent());
    }

    @Override
    public void learningEnter(Barcode barcode, int count) throws SelfCheckoutException {
        try {
            // Learning results come back asynchronously through learned, not from this call.
            api.learningEnter(barcode, count);
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("learned enter", e);
        }
    }

    @Override
    public void learningEnd() throws SelfCheckoutException {
        try {
            api.learningEnd();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("learned end", e);
        }
    }

    @Override
    public void learned(int messageId, ItemLearned itemLearned) {
        log.debug("learned item:" + itemLearned);
        fireSelfCheckoutEvent(new ItemLearnedEvent(itemLearned));
    }

    @Override
    public void infeedBeltPause() throws SelfCheckoutException {
        try {
            api.infeedBeltPause();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("infeed belt pause", e);
        }
    }

    @Override
    public void infeedBeltContinue() throws SelfCheckoutException {
        try {
            api.infeedBeltContinue();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("infeed belt continue", e);
        }
    }

    @Override
    public void calibrated(int messageId, Calibrated calibrated) {
        log.debug("calibrated:" + calibrated);
        // Manual calibration results arrive here as callbacks after startManualCalibration.
        fireSelfCheckoutEvent(new CalibratedEvent(calibrated));
    }

    @Override
    public void startManualCalibration() throws SelfCheckoutException {
        try {
            api.manualCalibrationEnter();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException("startManualCalibration", e);
        }
    }

    @Override
    public void stopManualCalibration() throws SelfCheckoutException {
        try {
            api.manualCalibrationEnd();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException(" stopManualCalibration", e);

        }
    }

    @Override
    public void resetManualCalibration() throws SelfCheckoutException {
        try {
            api.resetManualCalibration();
        } catch (ScoTimeOutException | ScoNAKException e) {
            handleException(" stopManualCalibration", e);
        }
    }

    @Override
    public void autoCalibrating(int messageId) {
        log.debug("auto calibrating");

        // The key is set before the event is fired, so a listener that calls getBusyMessage while
        // handling the event already sees it.
        busyMessageKey = new LanguageResourceKey("itab.state.autocalibrating.message");
        fireSelfCheckoutEvent(new BusyStartEvent(busyMessageKey));
    }

    @Override
    public void autoCalibratingDone(int messageId) {
        log.debug("auto calibration done");

        // Cleared before BusyStopEvent so getBusyMessage returns empty as soon as the stop is
        // handled.
        busyMessageKey = null;
        fireSelfCheckoutEvent(new BusyStopEvent());
    }

    @Override
    public void initiationStart(int messageId) {
        log.debug("initation start");

        busyMessageKey = new LanguageResourceKey("itab.state.initializing.message");
        fireSelfCheckoutEvent(new BusyStartEvent(busyMessageKey));
    }

    @Override
    public void initiationEnd(int messageId) {
        log.debug("initation end");

        busyMessageKey = null;
        fireSelfCheckoutEvent(new BusyStopEvent());
    }

    @Override
    public void armMoved(int messageId) {
        // Only recorded here; it is reported once through getEndOfOrderMessage and reset at the
        // next receipt start.
        beltArmMoved = true;
    }

    public ItabApi getItabApi() {
        return api;
    }

    public Map<String, String> getSystemStatus() {
        // Returns the live map, so later systemstatus callbacks change what the caller holds.
        return systemStatus;
    }

    public boolean isSystemBlocked() {
        return systemBlocked;
    }

    public String getLastErrorEvent() {
        return lastErrorEvent;
    }

    public String getLastAbuseEvent() {
        return lastAbuseEvent;
    }

    @Override
    public List<AdminCommand> getCommands(ResourceBundle resourceBundle) {
        ArrayList<AdminCommand> commands = new ArrayList<>();
        if (api == null) {
            return commands;
        }
        // TODO: Check item validation state before making possible to choose the wanted status?
        commands.add(new GetLastErrorAndAbuse(this, resourceBundle));
        commands.add(new GetSystemInfo(this, resourceBundle));
        commands.add(new RemoveWeight(this, resourceBundle));
        commands.add(new GetWeight(this, resourceBundle));
        commands.add(new GetStoredArticleWeight(this, resourceBundle));

        if (configuration.getScoModel().equals(ItabModel.TWINFLOW) || configuration.getScoModel().equals(ItabModel.EASYFLOW)) {
            commands.add(new MoveAllBelts(this, resourceBundle));
            commands.add(new StopMoveAllBelts(this, resourceBundle));
            commands.add(new MoveDividerArm(this, resourceBundle));
        }
        if (configuration.getScoModel().equals(ItabModel.MOVEFLOW)) {
            commands.add(new Tare(this, resourceBundle));
        }
        return commands;
    }

    public ItabModel getItabModel() {
        return api.getItabModel();
    }

    @Override
    public SelfCheckoutStatus getSelfCheckoutStatus() {
        if (api == null) {
            log.error("API null, assuming communication error");
            return new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.COMMUNICATION_ERROR);
        }
        try {
            return getSelfCheckoutStatusFromState(api.getScoState());
        } catch (ScoTimeOutException | ScoNAKException e) {
            log.error("Exception when getting state", e);
            return new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.COMMUNICATION_ERROR);
        }
    }

    private SelfCheckoutStatus getSelfCheckoutStatusFromState(ScoState state) {
        // busyMessageKey is reset on every poll and set again only for auto-calibration or
        // initiation, so polling also keeps getBusyMessage current. A blocked unit reports BLOCKED
        // whatever its session state, and session states not listed give a null status.
        SelfCheckoutStatus selfCheckoutStatus = null;
        busyMessageKey = null;
        if (state.isBlocked()) {
            selfCheckoutStatus = new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.BLOCKED);
        } else {
            switch (state.getSessionState()) {
                case ABUSE:
                case ERROR:
                case OPEN:
                case PAY:
                case CLOSED:
                    selfCheckoutStatus = new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.NORMAL);
                    break;
                case AUTOCALIBRATION:
                    busyMessageKey = new LanguageResourceKey("itab.state.autocalibrating.message");
                    selfCheckoutStatus = new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.AUTO_CALIBRATING);
                    break;
                case INITIATION:
                    busyMessageKey = new LanguageResourceKey("itab.state.initializing.message");
                    selfCheckoutStatus = new SelfCheckoutStatus(SelfCheckoutStatus.StatusType.INITIALIZING);
                    break;
                default:
                    break;
            }
        }
        return selfCheckoutStatus;
    }

    /**
     * Always throws: NAK becomes illegal state, timeout becomes a communication failure, and
     * anything else, such as the IO or interrupt failures from restartApi, becomes a plain
     * SelfCheckoutException.
     */
    private void handleException(String message, Exception e) throws SelfCheckoutException {
        log.error("received exception", e);
        if (e instanceof ScoNAKException) {
            throw new SelfCheckoutIllegalStateException(message, e);
        } else if (e instanceof ScoTimeOutException) {
            throw new SelfCheckoutCommunicationException(message, e);
        } else {
            throw new SelfCheckoutException(message, e);
        }
    }

    @Override
    public void restartApi() throws SelfCheckoutException {
        try {
            log.debug("restartApi()");
            // EASYFLOW is restarted through the api itself; every other model goes through
            // ServiceRestarter, whose IO and interrupt failures are mapped by handleException.
            if (configuration.getScoModel().equals(ItabModel.EASYFLOW)) {
                log.debug("calling easyFlowSystemRestart()");
                api.easyFlowSystemRestart();
            } else {
                log.debug("calling restartServiceWindows()");
                serviceRestarter.restartServiceWindows();
            }
        } catch (ScoTimeOutException | ScoNAKException | IOException | InterruptedException e) {
            handleException("restartApi failed", e);
        }
    }

    /**
     * Wraps the given map and changes it in place; build returns that same instance, so calling
     * with after build still alters the built map.
     */
    public static class MapBuilder {
        private final Map<String, LanguageResourceKey> map;

        public MapBuilder(Map<String, LanguageResourceKey> map) {
            this.map = map;
        }

        public static MapBuilder newHashMap() {
            return new MapBuilder(new HashMap<>());
        }

        public MapBuilder with(String key, LanguageResourceKey value) {
            map.put(key, value);
            return this;
        }

        public Map<String, LanguageResourceKey> build() {
            return map;
        }
    }

    @Override
    public void articleCanceled() {
        log.debug("article canceled received");
        // Signals that the unit cancelled the article under identification, so the client can drop
        // it.
        fireSelfCheckoutEvent(new ItemIdentificationCancelledEvent());
    }

}
