package se.torrolia.pos.sco.adapter.type;

/**
 * The mode the unit reports in the mode element of a "Session state" reply.
 */
public enum ScoMode {
    /**
     * Unlike AbuseType and ScoError, this enum has no UNKNOWN constant.
     */
    SCO,
    CASHIER,
    LEARNING,
    MANUAL_CALIBRATION
}
