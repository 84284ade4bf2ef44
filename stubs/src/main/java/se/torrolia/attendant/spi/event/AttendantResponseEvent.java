// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * What an operator did remotely, and who.
 */
public abstract class AttendantResponseEvent {

    private final String operatorId;

    protected AttendantResponseEvent(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorId() {
        return operatorId;
    }
}
