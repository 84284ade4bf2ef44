// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * The POS has changed state.
 */
public class StateChangeEvent extends AttendantRequestEvent {

    /**
     * The POS states.
     */
    public enum State {
        CLOSED,
        IDLE,
        ACTIVE,
        PAYMENT
    }

    private final State state;

    public StateChangeEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
