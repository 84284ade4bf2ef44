// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

/**
 * Something the unit reports to the POS. The POS's own events are told apart by their class, a plug-in's own
 * events by their type.
 */
public class SelfCheckoutEvent {

    private final SelfCheckoutEventType type;

    protected SelfCheckoutEvent() {
        this(null);
    }

    protected SelfCheckoutEvent(SelfCheckoutEventType type) {
        this.type = type;
    }

    /**
     * The plug-in's type of the event, or null for the POS's own event classes.
     */
    public SelfCheckoutEventType getType() {
        return type;
    }
}
