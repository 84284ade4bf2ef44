package se.torrolia.pos.sco.adapter.itab.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.SessionStateTransition;

/**
 * Helper methods for transition between ITAB states.
 */
public class ChangeStateUtil {

  private static final Logger log = LoggerFactory.getLogger(ChangeStateUtil.class);

  /** Interface against tcp driver. **/
  private final ItabApi api;

  /**
   * Constructor.
   * 
   * @param api
   *          driver interface
   */
  public ChangeStateUtil(ItabApi api) {
    super();
    this.api = api;
  }

  /**
   * The enterStateCLOSED will close the session.
   * 
   * @param itabstate
   *          the super state to enter from
   * @throws ScoNAKException
   *           in case of Nak
   * @throws ScoTimeOutException
   *           in case of timeout
   */
  public void enterStateCLOSED(SessionState itabstate) throws ScoTimeOutException, ScoNAKException {
    log.debug("enter closed state from:" + itabstate);
    // CLOSED is already the target, so nothing is sent to the driver and no NAK or timeout can
    // occur.
    if (itabstate == SessionState.CLOSED) {
      // already closed
      return;
    }
    // The session ends only from PAY, so OPEN goes to PAY first; any other state returns without
    // sending a transition.
    if (itabstate == SessionState.OPEN || itabstate == SessionState.PAY) {
      enterStatePay(itabstate);
      api.changeSessionState(SessionStateTransition.END);
    }
  }

  /**
   * Enters OPEN state from another state with a new receiptId.
   * 
   * @param itabstate
   *          the super state to enter from
   * @param receiptId
   *          the receipt id
   * @throws ScoNAKException
   *           in case of Nak
   * @throws ScoTimeOutException
   *           in case of timeout
   */
  public void enterStateOpen(SessionState itabstate, String receiptId)
      throws ScoTimeOutException, ScoNAKException {
    log.debug("enter open state from:" + itabstate);
    // No transition is sent when already OPEN, so the receiptId is not passed on in that case.
    if (itabstate == SessionState.OPEN) {
      return;
    }
    // A new session needs START with the receipt id; leaving PAY only needs ENDPAY and keeps the
    // current receipt.
    if (itabstate == SessionState.CLOSED) {
      api.changeSessionState(SessionStateTransition.START, receiptId);
    } else if (itabstate == SessionState.PAY) {
      api.changeSessionState(SessionStateTransition.ENDPAY);
    }
  }

  /**
   * Enters PAY state from another state.
   * 
   * @param itabstate
   *          the super state to enter from
   * @throws ScoNAKException
   *           in case of Nak
   * @throws ScoTimeOutException
   *           in case of timeout
   */
  public void enterStatePay(SessionState itabstate) throws ScoTimeOutException, ScoNAKException {
    // PAY is sent from every state other than PAY, including CLOSED, with no intermediate START.
    if (itabstate != SessionState.PAY) {
      api.changeSessionState(SessionStateTransition.PAY);
    }
  }
}
