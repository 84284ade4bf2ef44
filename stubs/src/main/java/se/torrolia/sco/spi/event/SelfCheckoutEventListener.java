// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

/**
 * The POS's receiver of the unit's events.
 */
public interface SelfCheckoutEventListener {

    void onSelfCheckoutEvent(SelfCheckoutEvent event);
}
