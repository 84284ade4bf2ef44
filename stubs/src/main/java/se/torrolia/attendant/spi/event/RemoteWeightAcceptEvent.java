// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * An operator accepted or rejected an item's weight remotely.
 */
public class RemoteWeightAcceptEvent extends AttendantResponseEvent {

    private final boolean accepted;

    public RemoteWeightAcceptEvent(String operatorId, boolean accepted) {
        super(operatorId);
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
