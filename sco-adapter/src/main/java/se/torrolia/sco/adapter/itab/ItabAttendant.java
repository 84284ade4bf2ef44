/*
 * Bridges the attendant framework and the Itab device in both directions. Outgoing attendant
 * request events are dispatched by type in publish to ItabApi calls. POS state changes become
 * sign-on, end-session, abort-pay, start-pay or end-cashier-mode commands, chosen from the
 * device's current session state. Assistance and age-abort events become help, end-help and
 * age-accepted calls, and peripheral status is forwarded as OK or CRITICAL. Incoming Itab events
 * arrive because the constructor registers this object as an ItabApi listener; remote age, weight
 * and resume approvals become attendant response events for the listener stored by
 * onAttendantOpened, and the other Itab callbacks do nothing.
 */
package se.torrolia.sco.adapter.itab;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.torrolia.attendant.spi.Attendant;
import se.torrolia.attendant.spi.AuthenticationProvider;
import se.torrolia.attendant.spi.ReceiptProvider;
import se.torrolia.attendant.spi.StateProvider;
import se.torrolia.attendant.spi.event.AbortAgeVerificationRequestEvent;
import se.torrolia.attendant.spi.event.AbortAssistanceRequestEvent;
import se.torrolia.attendant.spi.event.AttendantEventListener;
import se.torrolia.attendant.spi.event.AttendantRequestEvent;
import se.torrolia.attendant.spi.event.AttendantResponseEvent;
import se.torrolia.attendant.spi.event.AttendantStateChangeEvent;
import se.torrolia.attendant.spi.event.ItemVoidedEvent;
import se.torrolia.attendant.spi.event.KnownAgeResponseEvent;
import se.torrolia.attendant.spi.event.PeripheralStatusRequestEvent;
import se.torrolia.attendant.spi.event.ReceiptChangeEvent;
import se.torrolia.attendant.spi.event.RemoteResumeEvent;
import se.torrolia.attendant.spi.event.RemoteWeightAcceptEvent;
import se.torrolia.attendant.spi.event.RequestAssistanceEvent;
import se.torrolia.attendant.spi.event.StateChangeEvent;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ItabEventListener;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.util.Util;
import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.ArticleInfo;
import se.torrolia.pos.sco.adapter.type.Calibrated;
import se.torrolia.pos.sco.adapter.type.ItemLearned;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.SystemStatus;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.SelfCheckoutRole;
import se.torrolia.sco.spi.type.Weight;

public class ItabAttendant implements Attendant, ItabEventListener {

  /**
   * Compared case-insensitively with the verification type in remoteAgeAccepted to choose AGE over
   * KNOWN.
   */
  private static final String ID = "ID";

  private final ItabApi api;
  /**
   * Starts false; setStateClosed clears it only after endCashierMode returns, so a failed call
   * leaves the mode set.
   */
  private boolean attendantMode = false;
  /**
   * Stays null until onAttendantOpened, which is why fireAttendantResponseEvent checks it.
   */
  private AttendantEventListener attendantEventListener;
  private final Locale locale;

  public ItabAttendant(ItabApi api, Locale locale) {
    this.api = api;
    this.locale = locale;
    // Registration happens at construction, so device callbacks can reach this object before
    // onAttendantOpened has run.
    api.addEventListener(this);
  }

  @Override
  public boolean isAttendantMode() {
    return attendantMode;
  }

  public String getAttendantName() {
    return null;
  }

  @Override
  public void onAttendantCreated(Map<Object, Object> parameterMap) {}

  @Override
  public void onAttendantAllAdaptersCreated() {}

  @Override
  public void onAttendantOpened(AttendantEventListener attendantEventListener) {
    this.attendantEventListener = attendantEventListener;
  }

  @Override
  public void onAttendantClosed() {}

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public void setReceiptProvider(ReceiptProvider receiptProvider) {}

  @Override
  public void publish(AttendantRequestEvent e) throws AttendantException {

    // Events of any type not listed here are ignored without error; receipt, item-void and
    // attendant-state events reach handlers that do nothing.
    if (e instanceof StateChangeEvent) {
      handleStateChangeEvent((StateChangeEvent) e);
    } else if (e instanceof ReceiptChangeEvent) {
      handleReceiptChangeEvent();
    } else if (e instanceof ItemVoidedEvent) {
      handleItemVoidedEvent();
    } else if (e instanceof RequestAssistanceEvent) {
      handleRequestAssistanceEvent();
    } else if (e instanceof AbortAssistanceRequestEvent) {
      handleAbortAssistanceRequestEvent();
    } else if (e instanceof AttendantStateChangeEvent) {
      handleAttendantStateChangeEvent();
    } else if (e instanceof AbortAgeVerificationRequestEvent) {
      handleAbortAgeVerificationRequestEvent();
    } else if (e instanceof PeripheralStatusRequestEvent) {
      handlePeripheralStatusEvent((PeripheralStatusRequestEvent) e);
    }
  }

  private void handleRequestAssistanceEvent() throws AttendantException {
    try {
      api.help();
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("request assistance failed", e);
    }
  }

  private void handleAbortAssistanceRequestEvent() throws AttendantException {
    try {
      api.endHelp();
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("abort request assistance failed", e);
    }
  }

  private void handleReceiptChangeEvent() {
  }

  private void handleItemVoidedEvent() {
  }

  private void handleStateChangeEvent(StateChangeEvent e) throws AttendantException {
    // Only CLOSED, IDLE, ACTIVE and PAYMENT trigger a device call; any other state is ignored.
    switch (e.getState()) {
      case CLOSED:
        setStateClosed();
        break;
      case IDLE:
        setStateIdle();
        break;
      case ACTIVE:
        setStateActive();
        break;
      case PAYMENT:
        setStatePayment();
        break;
    }
  }

  /**
   * Queries the device on each call rather than caching, so every state transition decision uses a
   * fresh SCO state.
   */
  private SessionState getCurrentSessionState() throws AttendantException {
    try {
      return api.getScoState().getSessionState();
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("getCurrentSessionState", e);
    }
    return null;
  }

  /**
   * The command depends on where the device is now: from CLOSED it signs on, from PAY it ends the
   * session with true, and from any other session state no call is made.
   */
  private void setStateIdle() throws AttendantException {
    SessionState currentSessionState = getCurrentSessionState();
    try {
      if (currentSessionState.equals(SessionState.CLOSED)) {
        api.signedOn();
      }
      if (currentSessionState.equals(SessionState.PAY)) {
        api.endSession(true);
      }
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("setting state to idle failes", e);
    }
  }

  private void handleAttendantStateChangeEvent() {
  }

  private void handleAbortAgeVerificationRequestEvent() throws AttendantException {
    try {
      api.ageAccepted();
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("abort age verification failed", e);
    }
  }

  private void handlePeripheralStatusEvent(PeripheralStatusRequestEvent e)
      throws AttendantException {
    ItabApi.PosStatusType status;
    // Only an OK peripheral state is reported as OK; every other state, such as a warning, is sent
    // as CRITICAL.
    if (e.getPeripheralState().equals(PeripheralStatusRequestEvent.PeripheralStateType.OK)) {
      status = ItabApi.PosStatusType.OK;
    } else {
      status = ItabApi.PosStatusType.CRITICAL;
    }
    try {
      // The event's id and description are passed through unchanged, so the device can tell
      // peripherals apart by id.
      api.sendPosStatus(e.getId(), status, e.getDescription());
    } catch (ScoTimeOutException | ScoNAKException e1) {
      Util.toAttendantException("peripheral status publishing failed", e1);
    }
  }

  /**
   * Returning to active only matters mid-payment: from PAY the pay session is aborted, and in any
   * other session state nothing is sent.
   */
  private void setStateActive() throws AttendantException {
    SessionState currentSessionState = getCurrentSessionState();
    if (currentSessionState.equals(SessionState.PAY)) {
      try {
        api.abortPaySession();
      } catch (ScoTimeOutException | ScoNAKException e) {
        Util.toAttendantException("setting state to active failed", e);
      }
    }
  }

  /**
   * Outside attendant mode no command is sent, so closing twice sends endCashierMode at most once.
   */
  private void setStateClosed() throws AttendantException {
    if (isAttendantMode()) {
      try {
        api.endCashierMode();
        attendantMode = false;
      } catch (ScoTimeOutException | ScoNAKException e) {
        Util.toAttendantException("setting state to closed failed", e);
      }
    }
  }

  /**
   * Unlike the other transitions, this one sends startPaySession regardless of the device's
   * current session state.
   */
  private void setStatePayment() throws AttendantException {
    try {
      api.startPaySession();
    } catch (ScoTimeOutException | ScoNAKException e) {
      Util.toAttendantException("setting state to pay failed", e);
    }
  }

  /**
   * The device callbacks from here to itemIdentified leave no trace in the attendant framework.
   */
  @Override
  public void abuse(int messageId, AbuseType scoAbuse) {
  }

  @Override
  public void itemHandled(int messageId, Barcode itemBarcode) {
  }

  @Override
  public void itemNotHandledTimeOut(int messageId, Barcode itemBarcode) {
  }

  @Override
  public void itemReminder(int messageId, Barcode itemBarcode) {
  }

  @Override
  public void autoResume(int messageId) {
  }

  @Override
  public void error(int messageId, ScoError scoError) {
  }

  @Override
  public void systemstatus(
      int messageId, SystemStatus systemStatus, String statusDetails, Boolean systemBlocked) {
  }

  public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {

  }

  public void setStateProvider(StateProvider stateProvider) {

  }

  /**
   * Maps the verification type to the response type: "ID" in any case, for example "id", gives
   * AGE, and anything else, for example "card", gives KNOWN. operatorId and verificationType must
   * be non-null because both are dereferenced.
   */
  @Override
  public void remoteAgeAccepted(
      int messageId, Integer operatorId, Integer ageLevel, String verificationType) {

    KnownAgeResponseEvent.VerificationType type = KnownAgeResponseEvent.VerificationType.KNOWN;
    if (verificationType.equalsIgnoreCase(ID)) {
      type = KnownAgeResponseEvent.VerificationType.AGE;
    }

    fireAttendantResponseEvent(
        new KnownAgeResponseEvent(operatorId.toString(), ageLevel, type));
  }

  @Override
  public void remoteAcceptWeight(
      int messageId, Integer operatorId, Barcode barcode, boolean weightAccepted) {

    // Only the operator and the accept flag are forwarded; the message id and barcode are dropped.
    fireAttendantResponseEvent(
        new RemoteWeightAcceptEvent(operatorId.toString(), weightAccepted));
  }

  @Override
  public void remoteResume(int id, Integer operatorId) {
    // The device message id is not forwarded; only the operator id travels with the resume.
    fireAttendantResponseEvent(new RemoteResumeEvent(operatorId.toString()));
  }

  private void fireAttendantResponseEvent(AttendantResponseEvent attendantResponseEvent) {
    // A remote event that arrives before onAttendantOpened has stored a listener is dropped.
    if (this.attendantEventListener != null) {
      this.attendantEventListener.onAttendantResponseEvent(attendantResponseEvent);
    }
  }

  /**
   * From here on, arm, identification, selection, learning, calibration and initiation callbacks
   * are accepted and ignored.
   */
  @Override
  public void armMoved(int messageId) {

  }

  @Override
  public void itemIdentified(int messageId, Barcode barcode, Integer count) {

  }

  @Override
  public void manualSelectionNeeded(
      int messageId,
      SelfCheckoutRole selectionType,
      String urlVideoStream,
      List<ArticleInfo> articleInfoList) {

  }

  @Override
  public void manualWeightPriceConfirmation(
      int messageId, Barcode barcode, String videoUrl, String thumbnailUrl) {

  }

  @Override
  public void attendantWeightVerification(
      int messageid, Barcode barcode, Weight weight, Weight storedWeight) {

  }

  @Override
  public void tunnelProcessingPaused() {

  }

  @Override
  public void learned(int messageId, ItemLearned item) {

  }

  @Override
  public void calibrated(int messageId, Calibrated calibration) {

  }

  @Override
  public void autoCalibrating(int messageId) {

  }

  @Override
  public void autoCalibratingDone(int messageId) {

  }

  @Override
  public void initiationStart(int messageId) {

  }

  @Override
  public void initiationEnd(int messageId) {

  }

  @Override
  public void articleCanceled() {

  }

  @Override
  public void ageNotAccepted(int messageId) {

  }
}
