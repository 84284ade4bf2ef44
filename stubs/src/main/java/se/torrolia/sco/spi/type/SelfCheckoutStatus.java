// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * The unit's overall status.
 */
public class SelfCheckoutStatus {

    /**
     * The kinds of status.
     */
    public enum StatusType {
        NORMAL,
        BLOCKED,
        AUTO_CALIBRATING,
        INITIALIZING,
        COMMUNICATION_ERROR
    }

    private final StatusType statusType;

    public SelfCheckoutStatus(StatusType statusType) {
        this.statusType = statusType;
    }

    public StatusType getStatusType() {
        return statusType;
    }
}
