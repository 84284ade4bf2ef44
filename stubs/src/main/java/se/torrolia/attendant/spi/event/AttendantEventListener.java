// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * The POS's receiver of the attendant's answers.
 */
public interface AttendantEventListener {

    void onAttendantResponseEvent(AttendantResponseEvent event);
}
