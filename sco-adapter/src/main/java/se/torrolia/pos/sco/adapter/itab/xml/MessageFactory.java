/*
 * Builds the outgoing iTAB XML request envelopes. Each public method calls initMessageEnvelope
 * with a fixed message type text and the interface version tied to that message. Some methods then
 * attach a fresh Parameters object filled from the caller's arguments. Every envelope takes its
 * message id from one static counter shared by the whole process, so ids rise across all message
 * kinds, and the first id handed out is 2. Envelopes tagged with version 8.6 or higher also get a
 * ref id equal to their own id.
 */
package se.torrolia.pos.sco.adapter.itab.xml;

import java.util.concurrent.atomic.AtomicInteger;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.pos.sco.adapter.type.Item;
import se.torrolia.pos.sco.adapter.type.SessionStateTransition;
import se.torrolia.sco.spi.type.AgeRestriction;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * The purpose of this class is to act as a factory when creating {@link MessageEnvelope}.
 * <p>
 * The factory has static methods for all the messages as specified on all versions of the iTAB.
 *
 */
public class MessageFactory {

    /**
     * Process-wide id source shared by every factory method. AtomicInteger lets concurrent callers
     * get distinct ids without locking. Because getMessageId increments before reading, the seed
     * of 1 is never used as an id. After Integer.MAX_VALUE, incrementAndGet wraps to
     * Integer.MIN_VALUE.
     */
    private static final AtomicInteger MESSAGE_ID = new AtomicInteger(1);

    /**
     * All members are static, so the constructor is private and the class is never instantiated.
     */
    private MessageFactory() {
    }

    /**
     * Tagged 1.10, the same version as getNonBarcode, which it pairs with.
     */
    public static MessageEnvelope getAbortNonBarcode() {
        return initMessageEnvelope("Abort non barcoded", ItabApiVersion.INTERFACEVERSION_1_10);
    }

    public static MessageEnvelope getAutoresume() {
        return initMessageEnvelope("Auto resume", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    /**
     * Maps a transition to its message type. PAY gives "Pay session" and END gives "End session",
     * both at 1.8. ENDPAY gives "Abort pay session" at 3.0. Any other value falls through to
     * "Start session" at 3.0. Because equals is called on the constant, a null state does not
     * throw; it also ends up as "Start session".
     */
    public static MessageEnvelope getChangeSessionMessage(SessionStateTransition state, String receiptId) {
        MessageEnvelope messageEnvelope;
        if (SessionStateTransition.PAY.equals(state)) {
            messageEnvelope = initMessageEnvelope("Pay session", ItabApiVersion.INTERFACEVERSION_1_8);
        } else if (SessionStateTransition.END.equals(state)) {
            messageEnvelope = initMessageEnvelope("End session", ItabApiVersion.INTERFACEVERSION_1_8);
        } else if (SessionStateTransition.ENDPAY.equals(state)) {
            messageEnvelope = initMessageEnvelope("Abort pay session", ItabApiVersion.INTERFACEVERSION_3_0);
        } else {
            // Only the start branch uses receiptId. It is copied as given, null included, and the
            // other branches ignore it.
            messageEnvelope = initMessageEnvelope("Start session", ItabApiVersion.INTERFACEVERSION_3_0);
            MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
            parameters.setReceiptId(receiptId);
            messageEnvelope.getMessage().setParameters(parameters);
        }
        return messageEnvelope;
    }

    /**
     * Pairs with getEnterCashiermode; both are tagged 2.0.
     */
    public static MessageEnvelope getEndCashiermode() {
        return initMessageEnvelope("Cashier end", ItabApiVersion.INTERFACEVERSION_2_0);
    }

    /**
     * Gives the same type and version as the END branch of getChangeSessionMessage, but each call
     * still takes a new id.
     */
    public static MessageEnvelope getEndSession() {
        return initMessageEnvelope("End session", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    /**
     * Matches the ENDPAY branch of getChangeSessionMessage in type and version.
     */
    public static MessageEnvelope getAbortPaySession() {
        return initMessageEnvelope("Abort pay session", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    public static MessageEnvelope getEnterCashiermode() {
        return initMessageEnvelope("Cashier enter", ItabApiVersion.INTERFACEVERSION_2_0);
    }

    public static MessageEnvelope getGetSessionState() {
        return initMessageEnvelope("Get session state", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getGetSysInfo() {
        return initMessageEnvelope("Get system info", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getGetWeight() {
        return initMessageEnvelope("Get weight", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getHelp() {
        return initMessageEnvelope("Help", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    public static MessageEnvelope getHelpEnd() {
        return initMessageEnvelope("Help end", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    public static MessageEnvelope getMoveAllBelts() {
        return initMessageEnvelope("Move all belts", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    /**
     * Tagged 8.6, so the version check in initMessageEnvelope passes and the message's ref id is
     * set equal to its id.
     */
    public static MessageEnvelope createStartAgeCheckMessage() {
        return initMessageEnvelope("Start age check", ItabApiVersion.INTERFACEVERSION_8_6);
    }

    public static MessageEnvelope getMovedDividerArm() {
        return initMessageEnvelope("Move divider arm", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getNonBarcode() {
        return initMessageEnvelope("Non barcoded", ItabApiVersion.INTERFACEVERSION_1_10);
    }

    /**
     * barcode must not be null. Its getData value is sent as the article barcode, and the same
     * pattern recurs in every barcode-taking method below.
     */
    public static MessageEnvelope getRemoveWeight(Barcode barcode) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Remove weight", ItabApiVersion.INTERFACEVERSION_1_8);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getResume() {
        return initMessageEnvelope("Resume", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    /**
     * The address is passed through as text, with no parsing or check.
     */
    public static MessageEnvelope getSetMasterDataBase(String ip) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set master database", ItabApiVersion.INTERFACEVERSION_1_8);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setIpNumber(ip);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getSetSerialPortMF(String scaleport) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set serial port mf", ItabApiVersion.INTERFACEVERSION_1_8);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setScalePort(scaleport);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Sends all three port names in one Parameters object. Any null argument just leaves that
     * field null.
     */
    public static MessageEnvelope getSetSerialPortTF(String scaleport, String controlBoardPort, String lightcurtainPort) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set serial ports tf", ItabApiVersion.INTERFACEVERSION_1_8);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setScalePort(scaleport);
        parameters.setControlboardPort(controlBoardPort);
        parameters.setLightcurtainPort(lightcurtainPort);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Sends the country code to be used for EAN handling.
     *
     * @param countryCode the country code
     * @return the message envelope
     */
    public static MessageEnvelope getSetEanCountry(String countryCode) {
        // Tagged 3.6; the code is passed through unchanged.
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set ean country", ItabApiVersion.INTERFACEVERSION_3_6);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setCountryCode(countryCode);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getSignOn() {
        return initMessageEnvelope("Sign on", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    public static MessageEnvelope getSignOff() {
        return initMessageEnvelope("Sign off", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    /**
     * Tagged 3.0. It carries only the barcode, with no count, unlike getArticleSelected.
     */
    public static MessageEnvelope getRemoveArticle(Barcode barcode) {
        MessageEnvelope messageEnvelope =
                initMessageEnvelope("Remove article", ItabApiVersion.INTERFACEVERSION_3_0);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getStopMoveAllBelts() {
        return initMessageEnvelope("Stop move all belts", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getStoredArticleWeight(Barcode barcode) {
        MessageEnvelope messageEnvelope =
                initMessageEnvelope("Get stored article weight", ItabApiVersion.INTERFACEVERSION_1_9);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Sends the same message type and barcode parameter as getStoredArticleWeight, but tags the
     * envelope 3.8 instead of 1.9.
     */
    public static MessageEnvelope getStoredArticleWeightV51(Barcode barcode) {
        MessageEnvelope messageEnvelope =
                initMessageEnvelope("Get stored article weight", ItabApiVersion.INTERFACEVERSION_3_8);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getTare() {
        return initMessageEnvelope("Tare", ItabApiVersion.INTERFACEVERSION_1_8);
    }

    public static MessageEnvelope getAgeAccepted() {
        return initMessageEnvelope("Age accepted", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    /**
     * Turns an Item into the "Valid article" parameters. getWeightValidationRule must be non-null,
     * since several flags are read from it. Example: an OWNBAG item with no weight and no age
     * restriction gives weightSuppression true and lowWeight true, whatever isSkip or isLow
     * return. It also gives weightPriced false, no tolerance and age false. bypass follows
     * isHeavy.
     */
    public static MessageEnvelope getValidItem(Item item, boolean registerNewWeight) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Valid article", ItabApiVersion.INTERFACEVERSION_3_1);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(item.getBarcode());
        parameters.setArticleName(item.getItemName());
        // Weight checking is suppressed either when the rule says to skip it or for own-bag items.
        parameters.setWeightSuppression(item.getWeightValidationRule().isSkip() ||
                item.getWeightValidationRule().equals(WeightValidationRule.OWNBAG));
        // A non-null weight alone marks the item as weight priced. The same weight value, possibly
        // null, is then copied into the message.
        parameters.setWeightPriced(item.getWeight() != null);
        parameters.setWeight(item.getWeight());
        // The tolerance is set only for weight-priced items. Otherwise it stays unset rather than
        // taking a default text.
        if (item.getWeight() != null) {
            parameters.setWeightTolerance("MID");
        }
        final AgeRestriction ageRestriction = item.getAgeRestriction();
        // The age flag and the age level come from the same restriction object. With no
        // restriction the flag is false and the level is left unset.
        parameters.setAge(ageRestriction != null);
        if (ageRestriction != null) {
            parameters.setAgeLevel(ageRestriction.getAge());
        }
        parameters.setBypass(item.getWeightValidationRule().isHeavy());
        // Own-bag items are flagged as low weight even when isLow is false.
        parameters.setLowWeight(item.getWeightValidationRule().isLow() ||
                item.getWeightValidationRule().equals(WeightValidationRule.OWNBAG));
        parameters.setCount(item.getCount());
        // accept is set only when it is true. When registerNewWeight is false, the field keeps its
        // default in Parameters and is never set explicitly to false.
        if (registerNewWeight) {
            parameters.setAccept(true);
        }
        parameters.setAttention(item.isAttention());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Sends the server address with a port range described by a start port and a count. Neither
     * number is checked for range or sign.
     */
    public static MessageEnvelope getAttendServer(String ip, int startPortNumber, int numberOfPorts) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set attend server", ItabApiVersion.INTERFACEVERSION_3_0);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setIpNumber(ip);
        parameters.setStartPortNumber(startPortNumber);
        parameters.setNumberOfPorts(numberOfPorts);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * The three status strings are copied as given; null values stay null.
     */
    public static MessageEnvelope getPosStatus(String statusId, String status, String statusDetails) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("POS status", ItabApiVersion.INTERFACEVERSION_3_5);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setStatusId(statusId);
        parameters.setStatus(status);
        parameters.setStatusDetails(statusDetails);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getSetSerialPortLightTower(String lighttowerport) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set serial port light tower", ItabApiVersion.INTERFACEVERSION_3_0);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setLightTowerPort(lighttowerport);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * The version text in the parameters is separate from the envelope's own interface version,
     * which is fixed at 3.3 here.
     */
    public static MessageEnvelope getSetHighestApiVersion(String apiVersion) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Set highest api version", ItabApiVersion.INTERFACEVERSION_3_3);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setHighestApiVersion(apiVersion);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * The color goes out as its toString text. A null color throws before any parameters are
     * attached, though an id has already been used.
     */
    public static MessageEnvelope getLightOn(ItabApi.Color color, boolean flash) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Light on", ItabApiVersion.INTERFACEVERSION_3_0);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setColor(color.toString());
        parameters.setFlash(flash);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getLightOff() {
        return initMessageEnvelope("Light off", ItabApiVersion.INTERFACEVERSION_3_0);
    }

    public static MessageEnvelope getStartTunnelProcessing() {
        return initMessageEnvelope("Start tunnel processing", ItabApiVersion.INTERFACEVERSION_3_7);
    }

    /**
     * @param clearTunnel if true, also clears tunnel.
     * @return the message envelope
     */
    public static MessageEnvelope getPauseTunnelProcessing(boolean clearTunnel) {
        // Parameters are built before the envelope. The order has no effect, because the
        // envelope's id is assigned inside initMessageEnvelope regardless.
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        MessageEnvelope messageEnvelope = initMessageEnvelope("Pause tunnel processing", ItabApiVersion.INTERFACEVERSION_4_0);
        parameters.setClearTunnel(clearTunnel);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Same barcode-plus-count parameter shape as getWeightPricedArticleConfirmed and
     * getLearningEnter, all three tagged 3.3.
     */
    public static MessageEnvelope getArticleSelected(Barcode barcode, int count) {
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        MessageEnvelope messageEnvelope = initMessageEnvelope("Article selected", ItabApiVersion.INTERFACEVERSION_3_3);
        parameters.setArticleBarcode(barcode.getData());
        parameters.setCount(count);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getInvalidArticle(Barcode barcode) {
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        MessageEnvelope messageEnvelope = initMessageEnvelope("Invalid article", ItabApiVersion.INTERFACEVERSION_3_3);
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getWeightPricedArticleConfirmed(Barcode barcode, int count) {
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        MessageEnvelope messageEnvelope =
                initMessageEnvelope("Weight priced article confirmed", ItabApiVersion.INTERFACEVERSION_3_3);
        parameters.setArticleBarcode(barcode.getData());
        parameters.setCount(count);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getAttendantWeightAccepted() {
        return initMessageEnvelope("Attendant weight accepted", ItabApiVersion.INTERFACEVERSION_3_3);
    }

    /**
     * The type text is plain "Abort", unlike the other abort messages, which name what they abort.
     */
    public static MessageEnvelope getAbortManualIdentification() {
        return initMessageEnvelope("Abort", ItabApiVersion.INTERFACEVERSION_3_3);
    }

    public static MessageEnvelope getLearningEnter(Barcode barcode, int count) {
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        MessageEnvelope messageEnvelope = initMessageEnvelope("Learning enter", ItabApiVersion.INTERFACEVERSION_3_3);
        parameters.setArticleBarcode(barcode.getData());
        parameters.setCount(count);
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    public static MessageEnvelope getLearningEnd() {
        return initMessageEnvelope("Learning end", ItabApiVersion.INTERFACEVERSION_3_3);
    }

    public static MessageEnvelope getManualCalibrationEnter() {
        return initMessageEnvelope("Manual calibration enter", ItabApiVersion.INTERFACEVERSION_3_3);
    }

    /**
     * Tagged 3.8, while the enter and end calibration messages are tagged 3.3.
     */
    public static MessageEnvelope getResetManualCalibration() {
        return initMessageEnvelope("Reset manual calibration", ItabApiVersion.INTERFACEVERSION_3_8);
    }

    public static MessageEnvelope getManualCalibrationEnd() {
        return initMessageEnvelope("Manual calibration end", ItabApiVersion.INTERFACEVERSION_3_3);
    }

    public static MessageEnvelope getSystemRestart() {
        return initMessageEnvelope("System restart", ItabApiVersion.INTERFACEVERSION_3_5);
    }

    public static MessageEnvelope getInfeedBeltPause() {
        return initMessageEnvelope("Infeed belt pause", ItabApiVersion.INTERFACEVERSION_3_5);
    }

    public static MessageEnvelope getInfeedBeltContinue() {
        return initMessageEnvelope("Infeed belt continue", ItabApiVersion.INTERFACEVERSION_3_5);
    }

    /**
     * Tagged 5.0; it carries only the barcode of the article being cancelled.
     */
    public static MessageEnvelope getCancelValidArticle(Barcode barcode) {
        MessageEnvelope messageEnvelope = initMessageEnvelope("Cancel valid article", ItabApiVersion.INTERFACEVERSION_5_0);
        MessageEnvelope.Message.Parameters parameters = new MessageEnvelope.Message.Parameters();
        parameters.setArticleBarcode(barcode.getData());
        messageEnvelope.getMessage().setParameters(parameters);
        return messageEnvelope;
    }

    /**
     * Common builder for every factory method. Each call uses exactly one id from the shared
     * counter. A null version leaves the envelope's interface version unset and skips the ref id.
     */
    private static MessageEnvelope initMessageEnvelope(String type, ItabApiVersion interfaceVersion) {
        MessageEnvelope messageEnvelope = new MessageEnvelope();
        if (interfaceVersion != null) {
            messageEnvelope.setInterfaceVersion(interfaceVersion.getVersionBigDecimal());
        }
        MessageEnvelope.Message message = new MessageEnvelope.Message();
        message.setId(getMessageId());
        // The null check must come first so that compareTo is never called on null. At 8.6 or
        // higher, ref id copies the id just assigned; with id 7, ref id is 7.
        if (interfaceVersion != null && interfaceVersion.compareTo(ItabApiVersion.INTERFACEVERSION_8_6) >= 0) {
            message.setRefId(message.getId());
        }
        message.setType(type);
        messageEnvelope.setMessage(message);
        return messageEnvelope;
    }

    /**
     * Returns the incremented value, so successive calls yield 2, 3, 4 and so on for the life of
     * the process.
     */
    private static int getMessageId() {
        return MESSAGE_ID.incrementAndGet();
    }

}
