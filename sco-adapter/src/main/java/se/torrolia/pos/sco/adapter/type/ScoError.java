package se.torrolia.pos.sco.adapter.type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The error the unit reports in the error_id element of an "Error" message. Each constant has the bundle keys
 * itab.error.&lt;name in lower case&gt;.tray and .belt.
 */
public enum ScoError {
    INC,
    /** Stops the handling of the article. */
    OVERLOAD,
    /** An error id this adapter does not know. */
    UNKNOWN;

    private static final Logger log = LoggerFactory.getLogger(ScoError.class);

    /**
     * The constant named by the id, case ignored; UNKNOWN for any other id.
     */
    public static ScoError getErrorFromId(String errorId) {
        // A null id matches no constant, since equalsIgnoreCase returns false, so it is logged and
        // yields UNKNOWN. The id "unknown" returns UNKNOWN without a warning.
        for (ScoError error : values()) {
            if (error.name().equalsIgnoreCase(errorId)) {
                return error;
            }
        }
        log.warn("Unknown error id " + errorId);
        return UNKNOWN;
    }
}
