package se.torrolia.pos.sco.adapter.type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abuse the unit reports in the abuse_type element of an "Abuse alert". Each constant has the bundle key
 * itab.abuse.&lt;name in lower case&gt;.
 */
public enum AbuseType {
    INC,
    /** An abuse type this adapter does not know. */
    UNKNOWN;

    private static final Logger log = LoggerFactory.getLogger(AbuseType.class);

    /**
     * The constant named by the text, case ignored; UNKNOWN for any other text.
     */
    public static AbuseType getAbuseTypeFromString(String abuseType) {
        // A null text matches no constant, since equalsIgnoreCase returns false, so it is logged
        // and yields UNKNOWN. The text "unknown" returns UNKNOWN without a warning.
        for (AbuseType type : values()) {
            if (type.name().equalsIgnoreCase(abuseType)) {
                return type;
            }
        }
        log.warn("Unknown abuse type " + abuseType);
        return UNKNOWN;
    }
}
