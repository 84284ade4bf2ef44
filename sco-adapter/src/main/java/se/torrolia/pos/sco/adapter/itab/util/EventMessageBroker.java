/*
 * Routes parsed ITAB messages to ItabEventListener calls by their type string. The constructor
 * fills a map from each type constant to a handler object; handle looks the type up, takes the
 * message id and parameters, and lets that handler turn the parameters into one listener call,
 * throwing UnhandledMessageException for an unknown type. The is* methods let callers classify a
 * message before handling it: isEvent asks whether a handler exists, isError whether the type is
 * an error, and isEventAndNotStoppingError also rules out error messages whose error id stops
 * article processing. The map is filled once and afterwards only read.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import se.torrolia.pos.sco.adapter.itab.ItabEventListener;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope.Message;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope.Message.Parameters;
import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.Calibrated;
import se.torrolia.pos.sco.adapter.type.ItemLearned;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.pos.sco.adapter.type.SystemStatus;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.SelfCheckoutRole;

public class EventMessageBroker {

  /**
   * Each handler below reads only the parameters its listener method needs and passes the message
   * id first; the parameters are only read through getters, never changed.
   */
  private final class AbuseEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.abuse(id, AbuseType.getAbuseTypeFromString(parameters.getAbuseType()));
    }
  }

  /**
   * A non-static inner class, so it can use the outer createBarcode; the Barcode is built from the
   * article barcode parameter with no empty check, unlike in LearnedHandler.
   */
  private final class ItemHandledEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.itemHandled(id, createBarcode(parameters));
    }

  }

  /**
   * Builds its barcode the same way as ItemHandledEventHandler through createBarcode.
   */
  private final class ItemNotHandledTimeoutEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.itemNotHandledTimeOut(id, createBarcode(parameters));
    }
  }

  private final class ItemReminderEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.itemReminder(id, createBarcode(parameters));
    }
  }

  /**
   * Operator id, age level and verification type pass through unconverted, in that order.
   */
  private final class RemoteAgeAcceptedEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.remoteAgeAccepted(id, parameters.getOperatorId(), parameters.getAgeLevel(),
          parameters.getVerificationType());
    }
  }

  /**
   * Only the id is forwarded; the parameters are ignored.
   */
  private final class AgeNotAcceptedEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.ageNotAccepted(id);
    }
  }

  private final class RemoteResumeEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.remoteResume(id, parameters.getOperatorId());
    }
  }

  /**
   * Builds its Barcode directly with the same expression createBarcode uses, and turns the weight
   * accepted value into a boolean with Util.okNokToBoolean.
   */
  private final class RemoteAcceptWeightEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.remoteAcceptWeight(id, parameters.getOperatorId(),
          new Barcode(parameters.getArticleBarcode()),
          Util.okNokToBoolean(parameters.getWeightAccepted()));
    }
  }

  /**
   * Auto resume is also the type isAutoResume tests for, so callers can spot it before handing it
   * here.
   */
  private final class AutoResumeEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.autoResume(id);
    }
  }

  /**
   * The error id is mapped through ScoError.getErrorFromId here, while isArticleStoppingError
   * compares the same id as a raw string against the stopping list.
   */
  private final class ErrorEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.error(id, ScoError.getErrorFromId(parameters.getErrorId()));
    }
  }

  /**
   * Passes the status id through SystemStatus.getStatusFromId, together with the details text and
   * the blocked flag.
   */
  private final class SystemStatusEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.systemstatus(id, SystemStatus.getStatusFromId(parameters.getStatusId()),
          parameters.getStatusDetails(), parameters.isSystemBlocked());
    }
  }

  private final class ArmMovedEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.armMoved(id);
    }
  }

  private final class ArticleIdentifiedEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.itemIdentified(id, new Barcode(parameters.getArticleBarcode()), parameters.getCount());
    }
  }

  /**
   * An exception raised by SelfCheckoutRole.valueOf for a selection type it does not accept is not
   * caught here, so it leaves handle and reaches its caller.
   */
  private final class ManualSelectionNeededEventHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.manualSelectionNeeded(id, SelfCheckoutRole.valueOf(parameters.getSelectionType()),
          parameters.getUrl(), parameters.getArticleInfos());
    }
  }

  private final class ManualWeightPriceConfirmationHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.manualWeightPriceConfirmation(id, new Barcode(parameters.getArticleBarcode()),
          parameters.getUrl(), parameters.getThumbnail());
    }
  }

  /**
   * The measured weight and the stored weight both go through Util.integerToWeight, in that order.
   */
  private final class AttendantWeightVerificationHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.attendantWeightVerification(id, new Barcode(parameters.getArticleBarcode()),
          Util.integerToWeight(parameters.getWeight()),
          Util.integerToWeight(parameters.getStoredWeight()));
    }
  }

  /**
   * Uses neither the id nor the parameters, because tunnelProcessingPaused takes no arguments.
   */
  private final class TunnelProcessingPausedHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.tunnelProcessingPaused();
    }
  }

  private final class LearnedHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      // A null or empty barcode string gives a null Barcode instead of a Barcode object, for both
      // the article and tunnel barcodes; an article barcode of "" yields null.
      Barcode articleBarcode =
          StringUtils.isNotEmpty(parameters.getArticleBarcode())
              ? new Barcode(parameters.getArticleBarcode()) : null;
      Barcode tunnelBarcode =
          StringUtils.isNotEmpty(parameters.getTunnelBarcode())
              ? new Barcode(parameters.getTunnelBarcode()) : null;
      // Constructor arguments are positional: result, article barcode, count, then the nir, vis,
      // weight, light curtain and picture values, with the tunnel barcode last, so their order
      // must follow ItemLearned's constructor.
      ItemLearned itemLearned =
          new ItemLearned(Util.okNokToBoolean(parameters.getResult()), articleBarcode,
              parameters.getCount(), Util.okNokToBoolean(parameters.getNir()),
              Util.okNokToBoolean(parameters.getVis()),
              Util.integerToWeight(parameters.getWeight()),
              Util.okNokToBoolean(parameters.getLightCurtain()), parameters.getPicture(),
              tunnelBarcode);

      handler.learned(id, itemLearned);
    }
  }

  private final class CalibratedHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      // Arguments are positional, so the low and high bounds for red, green and blue must stay in
      // the order Calibrated's constructor expects.
      Calibrated calibrated =
          new Calibrated(Util.okNokToBoolean(parameters.getResult()),
              parameters.getMandatoryScansRemaining(), parameters.getPicture(),
              parameters.getCalibrationPicture(), parameters.getAngle(), parameters.getRedLow(),
              parameters.getRedHigh(), parameters.getGreenLow(), parameters.getGreenHigh(),
              parameters.getBlueLow(), parameters.getBlueHigh());

      handler.calibrated(id, calibrated);
    }
  }

  /**
   * This and the three handlers after it forward only the id.
   */
  private final class AutoCalibratingHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.autoCalibrating(id);
    }
  }

  private final class AutoCalibratingDoneHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.autoCalibratingDone(id);
    }
  }

  private final class InitiationStartHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.initiationStart(id);
    }
  }

  private final class InitiationEndHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.initiationEnd(id);
    }
  }

  /**
   * Ignores both the id and the parameters, like TunnelProcessingPausedHandler.
   */
  private final class ArticleCanceledHandler implements EventHandler {
    @Override
    public void handleEvent(ItabEventListener handler, Parameters parameters, int id) {
      handler.articleCanceled();
    }
  }

  /**
   * One implementation per message type; handle calls it with the target listener, the message
   * parameters and the message id.
   */
  interface EventHandler {
    void handleEvent(ItabEventListener handler, Parameters parameters, int id);
  }

  /** list of error ids that stop the processing of an article. */
  private static List<String> STOPPINGERROR = Arrays.asList("OVERLOAD");

  /**
   * Type strings are matched exactly, case included, as HashMap keys, so a message typed "Article
   * identified" would find no handler, because that constant uses a capital I.
   */
  static final String MESSAGE_TYPE_ERROR = "Error";

  static final String MESSAGE_TYPE_ABUSE_ALERT = "Abuse alert";
  static final String MESSAGE_TYPE_AUTO_RESUME = "Auto resume";
  static final String MESSAGE_TYPE_ARTICLE_HANDLED = "Article handled";

	static final String MESSAGE_TYPE_ARTICLE_NOT_HANDLED_TIMEOUT = "Article not handled timeout";
  static final String MESSAGE_TYPE_SYSTEM_STATUS = "System status";
  static final String MESSAGE_TYPE_ARTICLE_REMINDER = "Article reminder";

  static final String MESSAGE_TYPE_REMOTE_AGE_ACCEPTED = "Remote age accepted";
  static final String MESSAGE_TYPE_AGE_NOT_ACCEPTED = "Age not accepted";
  static final String MESSAGE_TYPE_REMOTE_RESUME = "Remote resume";

  static final String MESSAGE_TYPE_ARM_MOVED = "Arm moved";
  static final String MESSAGE_TYPE_ARTICLE_IDENTIFIED = "Article Identified";
  static final String MESSAGE_TYPE_MANUAL_SELECTION_NEEDED = "Manual selection needed";
  static final String MESSAGE_TYPE_MANUAL_WEIGHT_PRICE_CONFIRMATION = "Manual weight price confirmation";

  static final String MESSAGE_TYPE_ATTENDANT_WEIGHT_VERIFICATION = "Attendant weight verification";

  static final String MESSAGE_TYPE_TUNNEL_PROCESSING_PAUSED = "Tunnel processing paused";

  static final String MESSAGE_TYPE_LEARNED_ARTICLE = "Learned";
  static final String MESSAGE_TYPE_CALIBRATED = "Calibrated";
  static final String MESSAGE_TYPE_AUTO_CALIBRATING = "Auto calibrating";
  static final String MESSAGE_TYPE_AUTO_CALIBRATING_DONE = "Auto calibrating done";

  static final String MESSAGE_TYPE_INITIATION_START = "SCO initiation start";
  static final String MESSAGE_TYPE_INITIATION_END = "SCO initiation end";

  static final String MESSAGE_TYPE_REMOTE_ACCEPT_WEIGHT = "Remote accept weight";

  static final String MESSAGE_TYPE_ARTICLE_CANCELED = "Article canceled";

  /**
   * Keyed by message type string; filled in the constructor and only read afterwards.
   */
  private final Map<String, EventHandler> eventHandlerMap;
  /**
   * Types that isError counts as errors; it holds only the Error type, and Arrays.asList fixes its
   * size.
   */
  private final List<String> errorMessageList;

  /**
   * Registers one handler for each of the 24 type constants, each under its own key, so every
   * constant counts as an event for isEvent and can be dispatched by handle.
   */
  public EventMessageBroker() {
    super();

    this.eventHandlerMap = new HashMap<>();
    this.errorMessageList = Arrays.asList(MESSAGE_TYPE_ERROR);
    eventHandlerMap.put(MESSAGE_TYPE_ERROR, new ErrorEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ABUSE_ALERT, new AbuseEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_AUTO_RESUME, new AutoResumeEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARTICLE_HANDLED, new ItemHandledEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARTICLE_NOT_HANDLED_TIMEOUT, new ItemNotHandledTimeoutEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_SYSTEM_STATUS, new SystemStatusEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARTICLE_REMINDER, new ItemReminderEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_REMOTE_AGE_ACCEPTED, new RemoteAgeAcceptedEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_AGE_NOT_ACCEPTED, new AgeNotAcceptedEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_REMOTE_RESUME, new RemoteResumeEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARM_MOVED, new ArmMovedEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARTICLE_IDENTIFIED, new ArticleIdentifiedEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_MANUAL_SELECTION_NEEDED, new ManualSelectionNeededEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_MANUAL_WEIGHT_PRICE_CONFIRMATION, new ManualWeightPriceConfirmationHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ATTENDANT_WEIGHT_VERIFICATION, new AttendantWeightVerificationHandler());
    eventHandlerMap.put(MESSAGE_TYPE_TUNNEL_PROCESSING_PAUSED, new TunnelProcessingPausedHandler());
    eventHandlerMap.put(MESSAGE_TYPE_LEARNED_ARTICLE, new LearnedHandler());
    eventHandlerMap.put(MESSAGE_TYPE_CALIBRATED, new CalibratedHandler());
    eventHandlerMap.put(MESSAGE_TYPE_AUTO_CALIBRATING, new AutoCalibratingHandler());
    eventHandlerMap.put(MESSAGE_TYPE_AUTO_CALIBRATING_DONE, new AutoCalibratingDoneHandler());
    eventHandlerMap.put(MESSAGE_TYPE_INITIATION_START, new InitiationStartHandler());
    eventHandlerMap.put(MESSAGE_TYPE_INITIATION_END, new InitiationEndHandler());
    eventHandlerMap.put(MESSAGE_TYPE_REMOTE_ACCEPT_WEIGHT, new RemoteAcceptWeightEventHandler());
    eventHandlerMap.put(MESSAGE_TYPE_ARTICLE_CANCELED, new ArticleCanceledHandler());
  }

  /**
   * Shared by several inner handlers, which is why they are inner classes and not static ones.
   */
  private Barcode createBarcode(Parameters parameters) {
    return new Barcode(parameters.getArticleBarcode());
  }

  private String getMessageType(MessageEnvelope messageEnvelope) {
    return messageEnvelope.getMessage().getType();
  }

  public void handle(ItabEventListener listener, MessageEnvelope messageEnvelope)
      throws UnhandledMessageException {

    int id = messageEnvelope.getMessage().getId();
    Parameters parameters = messageEnvelope.getMessage().getParameters();

    // A type with no handler, including a null type since HashMap.get(null) finds no entry here,
    // throws UnhandledMessageException naming the type and the id.
    EventHandler eventHandler = eventHandlerMap.get(getMessageType(messageEnvelope));
    if (eventHandler == null) {
      throw new UnhandledMessageException("UnhandledMessage Type:"
          + getMessageType(messageEnvelope) + ", ID: " + messageEnvelope.getMessage().getId());
    } else {
      // Exceptions from the handler or the listener are not caught and propagate to the caller.
      eventHandler.handleEvent(listener, parameters, id);
    }
  }

  /**
   * Exact, case-sensitive comparison with the auto resume constant; a null type gives false.
   */
  public boolean isAutoResume(MessageEnvelope messageEnvelope) {
    return MESSAGE_TYPE_AUTO_RESUME.equals(getMessageType(messageEnvelope));
  }

  /**
   * Only the Error type counts, so an Error message is an error here and also an event for
   * isEvent.
   */
  public boolean isError(MessageEnvelope messageEnvelope) {
    return errorMessageList.contains(getMessageType(messageEnvelope));
  }

  /**
   * True for every registered type, errors included; false for a null type because the map holds
   * no null key.
   */
  public boolean isEvent(MessageEnvelope messageEnvelope) {
    return eventHandlerMap.containsKey(getMessageType(messageEnvelope));
  }

  /**
   * Worked example: type Error with error id OVERLOAD gives isEvent true and stopping error true,
   * so the result is false; Error with another id gives true; Arm moved gives true. For a null
   * type isEvent is false, and && stops before isArticleStoppingError, whose equals call needs a
   * non-null type.
   */
  public boolean isEventAndNotStoppingError(MessageEnvelope messageEnvelope) {
    return isEvent(messageEnvelope) && !isArticleStoppingError(messageEnvelope.getMessage()); // NOSONAR
  }

  /**
   * Only Error messages can stop an article; their error id is compared by exact string match
   * against STOPPINGERROR, which holds only OVERLOAD.
   */
  private static boolean isArticleStoppingError(Message message) {
    if (message.getType().equals(MESSAGE_TYPE_ERROR)) {
      Parameters parameters = message.getParameters();
      return STOPPINGERROR.contains(parameters.getErrorId());
    }
    return false;
  }
}
