package se.torrolia.pos.sco.adapter.type;

/**
 * The session state the unit reports in the state element of a "Session state" reply.
 */
public enum SessionState {
    /**
     * ItabAttendant acts only on CLOSED and PAY. There is no UNKNOWN constant.
     */
    OPEN,
    PAY,
    CLOSED,
    ABUSE,
    ERROR,
    AUTOCALIBRATION,
    INITIATION
}
