/*
 * Bridges the program to a self-checkout device by sending command messages through the controller
 * and handling the messages that come back. Each command is built by MessageFactory and sent in
 * one of two styles: one returns the controller's boolean result, and the other turns a false
 * result into ScoNAKException. Incoming messages arrive through messageReceived. Events go to the
 * registered listeners through EventMessageBroker, while replies are cached in responseMap by type
 * and announced on a condition. waitForReply blocks on that condition and takes the reply out of
 * the map, so each cached reply is consumed once. Opening runs connect, then device configuration,
 * then a state reset that brings the device to SCO mode with a closed session.
 */
package se.torrolia.pos.sco.adapter.itab.impl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ItabEventListener;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.controller.ItabController;
import se.torrolia.pos.sco.adapter.itab.controller.MessageListener;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.itab.util.EventMessageBroker;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.pos.sco.adapter.itab.util.ReplyMessageFactory;
import se.torrolia.pos.sco.adapter.itab.util.XmlUtil;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.MessageFactory;
import se.torrolia.pos.sco.adapter.type.Item;
import se.torrolia.pos.sco.adapter.type.ScoMode;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.SessionStateTransition;
import se.torrolia.pos.sco.adapter.type.StoredItemWeight;
import se.torrolia.pos.sco.adapter.type.StoredItemWeightV3Dot8;
import se.torrolia.pos.sco.adapter.type.SystemInfo;
import se.torrolia.pos.sco.adapter.type.Weight;
import se.torrolia.sco.spi.type.Barcode;

/**
 * The constructor registers the instance with the controller as its message listener, so replies
 * and events can arrive before open is called.
 */
@SuppressWarnings({"AnonymousInnerClassMayBeStatic", "DynamicRegexReplaceableByCompiledPattern"})
public class ItabApiImpl implements ItabApi, MessageListener {

    private static final Logger log = LoggerFactory.getLogger(ItabApiImpl.class);

    // Compared against the type of the last message the controller sent, to decide whether the
    // cached session state reply may be reused.
    private static final String GET_SESSION_STATE = "Get session state";
    // Reply types that a valid item message can produce. Clearing them before a new validation
    // stops a reply to an earlier item, including an "Error" reply, from being taken as the new
    // one.
    private static final String[] EXPECTED_REPLY_TYPES_TO_VALID_ITEM = new String[]{"Article handled", "Article not handled timeout", "Error"};

    // In milliseconds, passed as the timeout to waitForReply: a pause reply may take 30 seconds,
    // instead of the configured message timeout.
    private static final int PAUSE_TIMEOUT = 30000;

    // Connects, sends messages, and keeps both the last sent message and the cached session state
    // reply that sendGetSessionStateAndWaitForReply reads.
    private final ItabController controller;

    // Built with this instance and used by endSession, startSession and startPaySession to step
    // the session through its states.
    private final ChangeStateUtil changeStateUtil;

    // Besides the list's own synchronization, add, remove and the iteration in fireEvent each hold
    // the list's monitor, because iterating a synchronized list is not atomic by itself.
    private final List<ItabEventListener> eventListeners = Collections.synchronizedList(new ArrayList<ItabEventListener>());

    // Holds at most one unread reply per message type. A newer reply of the same type replaces an
    // older one that was not taken, and a waiter removes the entry when it takes it.
    private final ConcurrentHashMap<String, MessageEnvelope.Message> responseMap = new ConcurrentHashMap<>();

    // Guards the check-then-await in waitForReply and the put-and-signal in storeResponse, so a
    // reply stored between the check and the await cannot be missed.
    private final Lock lock = new ReentrantLock();
    private final Condition responseReceived = lock.newCondition();

    private final EventMessageBroker eventMessageBroker = new EventMessageBroker();
    private final ItabConfiguration scoConfiguration;

    // In milliseconds: a cached session state reply younger than one second is reused instead of
    // sending a new request.
    private static final long SESSION_STATE_REFRESH_TIME = 1000L;
    // Set to true only at the end of a connect that completed, and reset by close. A failed or
    // refused connect leaves it unchanged.
    private boolean isOpen;

    // Set only by resetLightTower, after the version and light tower messages were sent without
    // exception.
    private boolean isLightTowerOpen;

    public ItabApiImpl(ItabController controller, ItabConfiguration configuration) {
        this.controller = controller;
        changeStateUtil = new ChangeStateUtil(this);
        scoConfiguration = configuration;
        init();
    }

    @Override
    public boolean isLightTowerOpen() {
        return isLightTowerOpen;
    }

    // Registering here, rather than in open, lets the controller deliver messages to this instance
    // for as long as the controller holds it.
    private void init() {
        controller.registerMessageListener(this);
    }


    @Override
    public boolean abortNextArticleNonBarcoded() throws ScoTimeOutException {
        // A NAK shows up as false and is not thrown. Only a timeout raises an exception.
        return sendMessage(MessageFactory.getAbortNonBarcode());
    }

    @Override
    public void addEventListener(ItabEventListener listener) {
        // A null listener is rejected with IllegalArgumentException before the list is touched.
        Validate.notNull(listener, "Listener is null");
        synchronized (eventListeners) {
            eventListeners.add(listener);
        }
    }

    @Override
    public void changeSessionState(SessionStateTransition sessionStateTransition) throws ScoTimeOutException, ScoNAKException {
        // Passes a null receipt id to the two-argument form.
        changeSessionState(sessionStateTransition, null);
    }

    @Override
    public void changeSessionState(SessionStateTransition sessionStateTransition, String receiptId) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getChangeSessionMessage(sessionStateTransition, receiptId));
    }


    @Override
    public void open(boolean isSelfCheckout, boolean isAttendant, boolean isLightTower) throws ScoTimeOutException, ScoNAKException {
        // Passes a delay of 0 and an attempt number of 1 to the controller, with the configuration
        // given to the constructor.
        connect(0, 1, isSelfCheckout, isAttendant, isLightTower);
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    private void connect(long delayTime, int attempt, boolean isSelfCheckout, boolean isAttendant, boolean isLightTower) throws ScoTimeOutException, ScoNAKException {
        connect(delayTime, attempt, scoConfiguration, isSelfCheckout, isAttendant, isLightTower);
    }

    // Runs setup only if the controller connects. The API version is set first, before the port,
    // database, light tower port, attend server and locale messages. isOpen becomes true only
    // after every step has finished without throwing.
    private void connect(long delayTime, int attempt, ItabConfiguration config, boolean isSelfCheckout, boolean isAttendant, boolean isLightTower) throws ScoTimeOutException, ScoNAKException {
        // When the controller reports no connection, no setup message is sent, no exception is
        // thrown and isOpen stays false.
        if (controller.connect(delayTime, attempt, config.getConnection())) {
            ItabModel systemType = config.getScoModel();
            setHighestApiVersion(config.getHighestApiVersion().getVersionString());
            setComportsAndDBIfConfiguredToBeSelfCheckout(config, isSelfCheckout, systemType);
            openLightTowerIfConfigured(isLightTower);
            // The attend server is set only when the configuration has one and the caller asked
            // for attendant mode. Either condition alone is not enough.
            if (config.hasAttendServerConfiguration() && isAttendant) {
                log.info("Setting attend server to " + config.getAttendServerIp() + ", startPort="
                        + config.getAttendStartPort() + ", numberOfPorts=" + config.getAttendNumberOfPorts());
                setAttendServer(config.getAttendServerIp(), config.getAttendStartPort(), config.getAttendNumberOfPorts());
            }
            // For self-checkout, the locale's country code is sent as the EAN country. For
            // example, Locale("sv", "SE") sends "SE". The device state is then reset.
            if (isSelfCheckout) {
                Locale locale = config.getLocale();
                log.info("Using locale:" + locale);
                setEanCountry(locale.getCountry());
                resetStateIfNeeded(systemType);
            }
            isOpen = true;
        }
    }

    @Override
    public void resetLightTower(ItabConfiguration config) {
        try {
            controller.connect(0, 1, config.getConnection());
            setHighestApiVersion(config.getHighestApiVersion().getVersionString());
            openLightTowerIfConfigured(true);
            isLightTowerOpen = true;
        } catch (ScoTimeOutException e) {
            log.error("Caught timeout exception when setting parameters", e);
        } catch (ScoNAKException e) {
            log.error("Nak while connecting, check scoconfig.properties file and make sure highestApiVersion is not higher that ITAB API version ", e);
        }
    }



    // Does nothing unless isSelfCheckout is true. Ports are sent according to the model first,
    // then the master database when one is configured. The boolean results of these sends are not
    // checked.
    private void setComportsAndDBIfConfiguredToBeSelfCheckout(ItabConfiguration config, boolean isSelfCheckout, ItabModel systemType) throws ScoTimeOutException {
        if (isSelfCheckout) {
            setComPorts(systemType, config.getScaleComPort(), config.getControlBoardComPort(), config.getLightCurtainComPort());
            if (config.hasMasterDatabaseConfiguration()) {
                log.info("Setting master database to " + config.getMasterDatabase());
                setMasterDatabase(config.getMasterDatabase());
            } else {
                log.debug("Not setting master database");
            }
        }
    }

    // Reads the light tower port from the configuration given to the constructor, not from the
    // configuration passed to connect or resetLightTower.
    private void openLightTowerIfConfigured(boolean isLightTower) throws ScoTimeOutException {
        if (isLightTowerConfigured(isLightTower)) {
            log.info("Setting Light Tower Port to:" + scoConfiguration.getLightTowerComPort());
            setSerialPortLightTower(scoConfiguration.getLightTowerComPort());
        } else {
            log.info("No light tower COM port configured");
        }
    }

    // All three conditions must hold. For example, with a non-empty port, isLightTower true and a
    // MOVEFLOW model the result is true, but the same call with an EASYFLOW model gives false.
    private boolean isLightTowerConfigured(boolean isLightTower) {
        return StringUtils.isNotEmpty(scoConfiguration.getLightTowerComPort()) && isLightTower && scoConfiguration.getScoModel() != ItabModel.EASYFLOW;
    }

    // Only MOVEFLOW and TWINFLOW models get ports. Every other model sends nothing here.
    private void setComPorts(ItabModel systemType, String scaleComPort, String controlBoardComPort, String lightCurtainComPort) throws ScoTimeOutException {
        switch (systemType) {
            case MOVEFLOW:
                setMoveFlowComPort(scaleComPort);
                break;
            case TWINFLOW:
                setTwinFlowComPort(scaleComPort, controlBoardComPort, lightCurtainComPort);
                break;
            default:
                break;
        }
    }

    private void setMoveFlowComPort(String scaleComPort) throws ScoTimeOutException {
        // A null or empty scale port skips the message.
        if (scaleComPort != null && !scaleComPort.isEmpty()) {
            log.debug("MoveFlow Connected. Setting scale COM port to " + scaleComPort);
            setSerialPortMF(scaleComPort);
        } else {
            log.info("Not setting scale COM port");
        }
    }

    private void setTwinFlowComPort(String scaleComPort, String controlBoardComPort, String lightCurtainComPort) throws ScoTimeOutException {
        // All three ports must be non-empty. If any one is empty, none of them is sent.
        if (StringUtils.isNotEmpty(scaleComPort) && StringUtils.isNotEmpty(controlBoardComPort) && StringUtils.isNotEmpty(lightCurtainComPort)) {
            log.debug("TwinFlow Connected. Setting scaleComPort: " + scaleComPort + ", lightCurtainComPort: "
                    + lightCurtainComPort + ", controlBoardComPort: " + controlBoardComPort);
            setSerialPortTF(scaleComPort, controlBoardComPort, lightCurtainComPort);
        } else {
            log.info("Not setting COM ports for Scale, ControlBoard and LightCurtain");
        }
    }




    // The order matters. ERROR and ABUSE are resumed first, because endSession(true) throws on
    // those states. An open EasyFlow session is aborted, non-SCO modes are ended, and EasyFlow
    // tunnel processing is paused before the session is closed. A NAK at any step skips the rest
    // and is only logged, while a timeout propagates to open.
    private void resetStateIfNeeded(ItabModel model) throws ScoTimeOutException {
        try {
            ScoState scoState = getScoState();

            resumeAnyPendingErrorsOrAbuses(scoState);

            sendAbortIfEasyFLow(scoState);

            scoState = resetModeToSCOIfNeeded(scoState);

            stopTunnelProcessingIfNeeded(model, scoState);

            endSession(true);
        } catch (ScoNAKException e) {
            log.error("Got nak when checking mode", e);
        }
    }

    @Override
    public void resumeAnyPendingErrorsOrAbuses(ScoState scoState) throws ScoTimeOutException, ScoNAKException {
        // Sends a resume only for the ABUSE or ERROR session state. All other states are left as
        // they are.
        if (scoState.getSessionState().equals(SessionState.ABUSE) || scoState.getSessionState().equals(SessionState.ERROR)) {
            resume();
        }
    }

    // Acts only on EasyFlow, and only when the device is in SCO mode with an OPEN session. A NAK
    // to the abort is ignored, while a timeout is rethrown so it still reaches the caller.
    private void sendAbortIfEasyFLow(ScoState scoState) throws ScoTimeOutException {
        if (scoConfiguration.getScoModel() == ItabModel.EASYFLOW) {
            if (scoState.getScoMode() == ScoMode.SCO && scoState.getSessionState() == SessionState.OPEN) {
                try {
                    abort();
                } catch (ScoTimeOutException e) {
                    throw e;
                } catch (ScoNAKException e) {
                    log.info("ignoring NAK when sending abort for EasyFlow", e);
                }
            }
        }
    }

    // Polls until the device reports SCO mode. Each pass sends the end command of the mode last
    // read, so a mode that changed since is ended too. There is no limit on the number of passes.
    private ScoState resetModeToSCOIfNeeded(ScoState scoState) throws ScoTimeOutException, ScoNAKException {
        ScoState newScoState = scoState;
        while (!newScoState.getScoMode().equals(ScoMode.SCO)) {
            // Modes other than the three listed send nothing, yet the loop still reads the state
            // again.
            switch (newScoState.getScoMode()) {
                case CASHIER:
                    endCashierMode();
                    break;
                case LEARNING:
                    learningEnd();
                    break;
                case MANUAL_CALIBRATION:
                    manualCalibrationEnd();
                    break;
                default:
                    break;
            }
            // After an end command the last sent message is no longer a session state request, so
            // a fresh state is fetched. In the default branch nothing is sent, so the same cached
            // reply can come back for up to one second.
            newScoState = getScoState();
        }
        return newScoState;
    }

    // Only EasyFlow is handled. HALTED is started and then paused, PAUSING is only waited on, and
    // RUNNING is paused. In every pause case the call blocks until the paused reply arrives or
    // PAUSE_TIMEOUT passes.
    private void stopTunnelProcessingIfNeeded(ItabModel model, ScoState scoState) throws ScoTimeOutException, ScoNAKException {
        if (model.equals(ItabModel.EASYFLOW)) {
            switch (scoState.getTunnelProcessing()) {
                case HALTED:
                    startTunnelProcessing();
                    blockingPauseTunnelProcessing();
                    break;
                case PAUSING:
                    waitForTunnelProcessingPaused();
                    break;
                case RUNNING:
                    blockingPauseTunnelProcessing();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void close() {
        // Disconnects without clearing listeners or cached replies, so both remain for a later
        // open.
        controller.disconnect();
        isOpen = false;
    }

    @Override
    public void endSession(boolean forceEvent) throws ScoTimeOutException, ScoNAKException {
        log.debug("entering end session");
        SessionState currentState = getScoState().getSessionState();
        log.debug("state is:" + currentState);
        if (forceEvent) {
            if (currentState == SessionState.ABUSE || currentState == SessionState.ERROR) {
                throw new ScoNAKException();
            }

            switch (currentState) {
                case OPEN:
                    changeStateUtil.enterStatePay(currentState);
                    // PAY is passed as the previous state without reading the device again, on the
                    // assumption that enterStatePay has just reached it.
                    changeStateUtil.enterStateCLOSED(SessionState.PAY);
                    break;
                case PAY:
                    changeStateUtil.enterStateCLOSED(currentState);
                    break;
                case CLOSED:
                    break;
                default:
                    log.error("Unhandled session state " + currentState);
                    break;
            }
        } else {
            changeStateUtil.enterStateCLOSED(currentState);
        }
    }

    @Override
    public ItabModel getItabModel() {
         // Comes from the configuration, not from a query to the device.
         return scoConfiguration.getScoModel();
    }

    // The list monitor is held while each listener is notified. An exception from one listener is
    // logged and the remaining listeners still receive the event.
    private void fireEvent(MessageEnvelope messageEnvelope) {
        synchronized (eventListeners) {
            for (final ItabEventListener listener : eventListeners) {
                try {
                    eventMessageBroker.handle(listener, messageEnvelope);
                } catch (Exception e) {
                    log.error("Caught exception while notifying [" + listener.getClass().getName() + "].", e);
                }
            }
        }
    }

    @Override
    public ScoState getScoState() throws ScoTimeOutException, ScoNAKException {
        // May be served from the session state cache, as described in
        // sendGetSessionStateAndWaitForReply.
        return ReplyMessageFactory.getScoState(sendGetSessionStateAndWaitForReply());
    }

    // Checks the types in array order and takes the first one present. It returns null when none
    // is cached, or when another thread removed the entry between the check and the removal.
    private MessageEnvelope.Message getResponse(String[] expectedTypes) {
        for (String type : expectedTypes) {
            if (responseMap.containsKey(type)) {
                return responseMap.remove(type);
            }
        }
        return null;
    }

    // Drops cached replies to earlier valid item messages so that the next wait gets a fresh reply
    @Override
    public void clearAllCachedValidItemResponses() {
        clearCachedResponse(EXPECTED_REPLY_TYPES_TO_VALID_ITEM);
    }

    // Types with no cached entry are skipped without error.
    private void clearCachedResponse(String[] types) {
        log.debug("Removing cached responses of types " + Arrays.toString(types));
        for (String type : types) {
            MessageEnvelope.Message removed = responseMap.remove(type);
            if (removed != null) {
                log.debug("Removed reponse of type " + type + " Message = " + removed.toString());
            }
        }
    }

    @Override
    public StoredItemWeightV3Dot8 getStoredItemWeightV51(Barcode barcode) throws ScoTimeOutException, ScoNAKException {
        // A NAK throws before any wait. Otherwise the call blocks for a "Stored article weight"
        // reply, the same reply type that getStoredItemWeight waits for.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getStoredArticleWeightV51(barcode));
        return ReplyMessageFactory.getStoredItemWeightV51(waitForReply("Stored article weight", scoConfiguration.getMessageTimeOutMilliseconds()));
    }

    @Override
     public StoredItemWeight getStoredItemWeight(Barcode barcode) throws ScoTimeOutException, ScoNAKException {
          sendMessageThrowNAKExceptionIfFailure(MessageFactory.getStoredArticleWeight(barcode));
          return ReplyMessageFactory.getStoredItemWeight(waitForReply("Stored article weight", scoConfiguration.getMessageTimeOutMilliseconds()));
     }

     @Override
     public SystemInfo getSystemInfo() throws ScoTimeOutException, ScoNAKException {
          // Sends the request, then blocks up to the configured message timeout for a "System
          // info" reply, which ReplyMessageFactory converts.
          sendMessageThrowNAKExceptionIfFailure(MessageFactory.getGetSysInfo());
          return ReplyMessageFactory.getSystemInfo(waitForReply("System info", scoConfiguration.getMessageTimeOutMilliseconds()));
     }

     @Override
     public Weight getWeight() throws ScoTimeOutException, ScoNAKException {
          // Sends the request, then blocks up to the configured message timeout for a "Weight"
          // reply.
          sendMessageThrowNAKExceptionIfFailure(MessageFactory.getGetWeight());
          return ReplyMessageFactory.getWeight(waitForReply("Weight", scoConfiguration.getMessageTimeOutMilliseconds()));
     }

     @Override
     public boolean isConnected() {
          // Asks the controller directly, without sending any message to the device.
          return controller.isConnected();
     }

     @Override
     public boolean isOccupied() throws ScoTimeOutException, ScoNAKException {
          // Reads the flag from a session state reply, which may be a cached one less than a
          // second old.
          return ReplyMessageFactory.isOccupied(sendGetSessionStateAndWaitForReply());
     }

     @Override
     public boolean isSystemBlocked() throws ScoTimeOutException, ScoNAKException {
          return ReplyMessageFactory.isSystemBlocked(sendGetSessionStateAndWaitForReply());
     }

     @Override
     public void messageReceived(MessageEnvelope messageEnvelope) {
          // A message with no inner message is rejected with IllegalArgumentException. A message
          // can be both an event and a reply, in which case both paths run. One that is neither is
          // only logged.
          MessageEnvelope.Message message = messageEnvelope.getMessage();
          Validate.notNull(message, "No message found in messageEnvelope");
          log.debug("Message received: " + message.toString());
          boolean messageHandled = false;
          if (eventMessageBroker.isEvent(messageEnvelope)) {
               fireEvent(messageEnvelope);
               messageHandled = true;
          }
          if (ReplyMessageFactory.isReplyOrStoppingErrorMessage(message)) {
               // Caching the reply and signalling the condition wakes any thread blocked in
               // waitForReply.
               storeResponse(message);
               messageHandled = true;
          }
          if (!messageHandled) {
               log.error("Unhandled message received. Ignoring" + messageEnvelope.toString());
          }
     }

     @Override
     public boolean moveAllBelts() throws ScoTimeOutException {
          return sendMessage(MessageFactory.getMoveAllBelts());
     }

     @Override
     public boolean moveDividerArm() throws ScoTimeOutException {
          return sendMessage(MessageFactory.getMovedDividerArm());
     }

     @Override
     public boolean setNextArticleNonBarcoded() throws ScoTimeOutException {
          return sendMessage(MessageFactory.getNonBarcode());
     }

     @Override
     public void removeEventListener(ItabEventListener listener) {
          synchronized (eventListeners) {
               eventListeners.remove(listener);
          }
     }

     @Override
     public boolean removeWeight(Barcode barcode) throws ScoTimeOutException {
          return sendMessage(MessageFactory.getRemoveWeight(barcode));
     }

     // Only checks for presence and removes nothing. It is called while the lock is held, and the
     // reply is taken afterwards by getResponse.
     private boolean responseReceived(String[] expectedTypes) {
          for (String type : expectedTypes) {
               if (responseMap.containsKey(type)) {
                    return true;
               }
          }
          return false;
     }

     @Override
     public void resume() throws ScoTimeOutException, ScoNAKException {
          sendMessageThrowNAKExceptionIfFailure(MessageFactory.getResume());
     }

     // The cached reply is reused only when all of these hold: both controller entries are
     // non-null, the last sent message parses and is a session state request, and the cache is
     // younger than SESSION_STATE_REFRESH_TIME. For example, a cache stamped at 10000 ms is reused
     // at 10600 (difference 600) but not at 11000 (difference 1000).
     private MessageEnvelope.Message sendGetSessionStateAndWaitForReply() throws ScoTimeOutException, ScoNAKException {
          AbstractMap.SimpleEntry<Date, MessageEnvelope.Message> sessionStateCache = controller.getSessionStateCache();
          AbstractMap.SimpleEntry<Date, String> lastMessage = controller.getLatestMessageSent();
          if (sessionStateCache != null && lastMessage != null) {
               MessageEnvelope messageEnvelope = null;
               try {
                    messageEnvelope = XmlUtil.xmlToMessage(lastMessage.getValue());
               } catch (Exception e) {
                    log.error("Caught exception while parsing message " + lastMessage.getValue() + ", ignoring cache search", e);
               }
               if (messageEnvelope != null && messageEnvelope.getMessage().getType().equals(GET_SESSION_STATE)) {
                    long now = new Date().getTime();
                    long diff = (now - sessionStateCache.getKey().getTime());
                    if (diff < SESSION_STATE_REFRESH_TIME) {
                         log.debug("State less than " + SESSION_STATE_REFRESH_TIME + " ms. Using existing session state from cache with id: "
                                 + sessionStateCache.getValue().getId());
                         return sessionStateCache.getValue();
                    }
               }
          }
          // The cache is missing, stale or not from a session state request, so a new request is
          // sent.
          sendMessageThrowNAKExceptionIfFailure(MessageFactory.getGetSessionState());
          return waitForReply("Session state", scoConfiguration.getMessageTimeOutMilliseconds());
     }

     private boolean sendMessage(MessageEnvelope messageEnvelope) throws ScoTimeOutException {
          // Passes the controller's result up unchanged. Only the controller's timeout exception
          // can escape.
          return controller.sendMessage(messageEnvelope);
     }

     private void sendMessageThrowNAKExceptionIfFailure(MessageEnvelope messageEnvelope) throws ScoTimeOutException, ScoNAKException {
          // Turns a false send result into ScoNAKException carrying the message id, so callers
          // using this path never see a boolean.
          if (!controller.sendMessage(messageEnvelope)) {
               throw new ScoNAKException("NAK received when sending message with id " + messageEnvelope.getMessage().getId());
          }
     }

     @Override
     public boolean setMasterDatabase(String ip) throws ScoTimeOutException {
          return sendMessage(MessageFactory.getSetMasterDataBase(ip));
     }

     @Override
     public boolean setSerialPortMF(String port) throws ScoTimeOutException {
          return sendMessage(MessageFactory.getSetSerialPortMF(port));
     }

     @Override
     public boolean setSerialPortTF(String scaleport, String controlBoardPort, String lightcurtainPort) throws ScoTimeOutException {
          return sendMessage(MessageFactory.getSetSerialPortTF(scaleport, controlBoardPort, lightcurtainPort));
     }

     @Override
     public boolean setEanCountry(String countryCode) throws ScoTimeOutException {
          return sendMessage(MessageFactory.getSetEanCountry(countryCode));
     }

     @Override
     public void startPaySession() throws ScoTimeOutException, ScoNAKException {
          // Reads the current session state, which may be cached, and hands it to changeStateUtil
          // as the state to leave.
          changeStateUtil.enterStatePay(getScoState().getSessionState());
     }

     @Override
     public void startSession(String receiptId) throws ScoTimeOutException, ScoNAKException {
          log.debug("start session with receipt id:" + receiptId);
          // Closes any existing session first. An ABUSE or ERROR state therefore throws here and
          // no new session is opened.
          endSession(true);
          // The state is read again after endSession. If endSession sent nothing, because the
          // session was already CLOSED, this read can be served from the cache.
          changeStateUtil.enterStateOpen(getScoState().getSessionState(), receiptId);
     }

     @Override
     public boolean stopMoveAllBelts() throws ScoTimeOutException {
          return sendMessage(MessageFactory.getStopMoveAllBelts());
     }

     private void storeResponse(MessageEnvelope.Message message) {
          // The put and the signal happen under the lock used by waitForReply. signalAll is used
          // because waiters for different reply types share one condition, and each must re-check
          // its own types.
          lock.lock();

          try {
               responseMap.put(message.getType(), message);
               log.debug("Stored response type = " + message.getType());
               responseReceived.signalAll();
          } finally {
               lock.unlock();
          }
     }
    @Override
    public boolean tare() throws ScoTimeOutException {
        // A NAK is logged and reported as false. A timeout still propagates.
        boolean ifSuccess = false;
        try {
            sendMessageThrowNAKExceptionIfFailure(MessageFactory.getTare());
            ifSuccess = true;
        } catch (ScoNAKException e) {
            log.error("Could not Tare control scale", e);
        }
        return ifSuccess;
    }

    @Override
    public void validateItem(Item item, boolean registerNewWeight) throws ScoTimeOutException, ScoNAKException {
        sendValidItem(item, registerNewWeight);
    }

    private void sendValidItem(Item article, boolean registerNewWeight) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getValidItem(article, registerNewWeight));
    }

    private MessageEnvelope.Message waitForReply(String replyType, int timeoutMilliseconds) throws ScoTimeOutException {
         return waitForReply(new String[]{replyType}, timeoutMilliseconds);
    }

    // Blocks until one of the reply types is cached, then removes and returns it. The outer loop
    // repeats the timed wait while another waiter took the reply, up to one deadline for the whole
    // call; past it, ScoTimeOutException is thrown. An interrupt also ends the call.
    private MessageEnvelope.Message waitForReply(String[] replyTypes, int timeoutMilliseconds) throws ScoTimeOutException {
        MessageEnvelope.Message reply;
        // The deadline covers the whole call. For example, a start at 5000 ms with a 3000 ms
        // timeout gives a deadline of 8000 ms.
        long startTimeMillis = Calendar.getInstance().getTimeInMillis();
        long timeout = startTimeMillis + timeoutMilliseconds;

        do {
            lock.lock();
            try {
                while (!responseReceived(replyTypes) && (Calendar.getInstance().getTimeInMillis() < timeout)) {
                    log.debug("Waiting for response of type " + Arrays.toString(replyTypes));
                    // await releases the lock while waiting and returns false when its time runs
                    // out. The surrounding loop re-checks after every wakeup, including spurious
                    // ones.
                    boolean received = responseReceived.await(timeoutMilliseconds, TimeUnit.MILLISECONDS);
                    log.debug("Finished waiting after " + (Calendar.getInstance().getTimeInMillis() - startTimeMillis) + " milliseconds, received message" + received);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the interrupt is reported as
                // ScoTimeOutException, so callers up the stack can still see it.
                Thread.currentThread().interrupt();
                throw new ScoTimeOutException("Interrupted while waiting for reponse of type " + Arrays.toString(replyTypes));
            } finally {
                lock.unlock();
            }

            // The reply is taken outside the lock, so another waiter for the same type may have
            // taken it already. A null result before the deadline sends the loop round again.
            reply = getResponse(replyTypes);
            // A reply found after the deadline is still returned. Only a missing reply past the
            // deadline throws.
            if (reply == null && Calendar.getInstance().getTimeInMillis() >= timeout) {
                throw new ScoTimeOutException("Timed out waiting for reponse of type " + Arrays.toString(replyTypes));
            }
        } while (reply == null);
        log.debug("Received message");
        return reply;
    }

    @Override
    public boolean abortPaySession() throws ScoTimeOutException, ScoNAKException {
        // Returns the controller's result instead of throwing on a NAK, even though the signature
        // allows ScoNAKException.
        return sendMessage(MessageFactory.getAbortPaySession());
    }

    @Override
    public void signedOn() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getSignOn());
    }

    @Override
    public void signedOff() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getSignOff());
    }

    @Override
    public void help() throws ScoTimeOutException, ScoNAKException {
        // Throws ScoNAKException on a NAK and does not wait for any reply.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getHelp());

    }

    @Override
    public void endHelp() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getHelpEnd());
    }

    @Override
    public void ageAccepted() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getAgeAccepted());
    }

    @Override
    public void removeArticle(String barcode) throws ScoTimeOutException, ScoNAKException {
        // Wraps the raw string in a Barcode before building the message.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getRemoveArticle(new Barcode(barcode)));
    }

    @Override
    public void cancelItemValidation(Barcode barcode) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getCancelValidArticle(barcode));
    }

    @Override
    public boolean setAttendServer(String ip, int startPortNumber, int numberOfPorts) throws ScoTimeOutException {
        // Sends the server address and port range as given. The boolean result reports whether the
        // device accepted them.
        return sendMessage(MessageFactory.getAttendServer(ip, startPortNumber, numberOfPorts));
    }

    @Override
    public void sendPosStatus(String statusId, PosStatusType status, String statusDetails) throws ScoTimeOutException, ScoNAKException {
        // The status travels as its toString form.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getPosStatus(statusId, status.toString(), statusDetails));
    }

    @Override
    public boolean lightOn(Color color, boolean flash) throws ScoTimeOutException {
        return sendMessage(MessageFactory.getLightOn(color, flash));
    }

    @Override
    public boolean lightOff() throws ScoTimeOutException {
        return sendMessage(MessageFactory.getLightOff());
    }

    @Override
    public void setHighestApiVersion(String apiVersion) throws ScoTimeOutException, ScoNAKException {
        // Throws on a NAK. In connect this stops setup before any port or database message is
        // sent.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getSetHighestApiVersion(apiVersion));
    }

    @Override
    public ItabApiVersion getItabApiVersion() {
        // Returns the configured version, not a version reported by the device.
        return scoConfiguration.getHighestApiVersion();
    }

    @Override
    public boolean setSerialPortLightTower(String port) throws ScoTimeOutException {
        return sendMessage(MessageFactory.getSetSerialPortLightTower(port));
    }

    @Override
    public void startTunnelProcessing() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getStartTunnelProcessing());
    }

    @Override
    public void pauseTunnelProcessing(boolean clearTunnel) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getPauseTunnelProcessing(clearTunnel));
    }

    private void blockingPauseTunnelProcessing() throws ScoTimeOutException, ScoNAKException {
        // Sends a pause with clearTunnel set to true, then blocks up to PAUSE_TIMEOUT for "Tunnel
        // processing paused". The reply itself is discarded.
        pauseTunnelProcessing(true);
        waitForTunnelProcessingPaused();
    }

    private void waitForTunnelProcessingPaused() throws ScoTimeOutException {
        waitForReply("Tunnel processing paused", PAUSE_TIMEOUT);
    }

    @Override
    public void articleSelected(Barcode barcode, int count) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getArticleSelected(barcode, count));
    }

    @Override
    public void invalidArticle(Barcode barcode) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getInvalidArticle(barcode));
    }

    @Override
    public void weightPricedArticleConfirmed(Barcode barcode, int count) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getWeightPricedArticleConfirmed(barcode, count));
    }

    @Override
    public void attendantWeightAccepted() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getAttendantWeightAccepted());
    }

    @Override
    public void abort() throws ScoTimeOutException, ScoNAKException {
        // Sends the manual identification abort. sendAbortIfEasyFLow uses it to clear an open
        // EasyFlow session.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getAbortManualIdentification());
    }

    @Override
    public boolean enterCashierMode() throws ScoTimeOutException, ScoNAKException {
        // Returns the send result instead of throwing, so a NAK shows up as false.
        return sendMessage(MessageFactory.getEnterCashiermode());
    }

    @Override
    public boolean endCashierMode() throws ScoTimeOutException, ScoNAKException {
        // resetModeToSCOIfNeeded calls this and ignores its result, reading the mode again
        // instead.
        return sendMessage(MessageFactory.getEndCashiermode());
    }

    @Override
    public void learningEnter(Barcode barcode, int count) throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getLearningEnter(barcode, count));
    }

    @Override
    public void learningEnd() throws ScoTimeOutException, ScoNAKException {
        // Throws on a NAK. Inside resetModeToSCOIfNeeded that NAK ends the whole reset.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getLearningEnd());
    }

    @Override
    public void manualCalibrationEnter() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getManualCalibrationEnter());
    }

    @Override
    public void resetManualCalibration() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getResetManualCalibration());
    }

    @Override
    public void manualCalibrationEnd() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getManualCalibrationEnd());
    }

    @Override
    public void easyFlowSystemRestart() throws ScoTimeOutException, ScoNAKException {
        // Throws on a NAK and waits for no reply. The configured model is not checked before
        // sending.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getSystemRestart());
    }

    @Override
    public void infeedBeltPause() throws ScoTimeOutException, ScoNAKException {
        // Throws on a NAK and returns without waiting for the belt to stop.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getInfeedBeltPause());
    }

    @Override
    public void infeedBeltContinue() throws ScoTimeOutException, ScoNAKException {
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.getInfeedBeltContinue());
    }

    @Override
    public void startAgeCheck() throws ScoTimeOutException, ScoNAKException {
        // Throws on a NAK and returns as soon as the message is accepted, without waiting for any
        // reply.
        sendMessageThrowNAKExceptionIfFailure(MessageFactory.createStartAgeCheckMessage());

    }
}
