// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * An operator resumed the unit remotely.
 */
public class RemoteResumeEvent extends AttendantResponseEvent {

    public RemoteResumeEvent(String operatorId) {
        super(operatorId);
    }
}
