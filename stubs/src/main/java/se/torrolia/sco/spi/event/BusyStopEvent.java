// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

/**
 * The unit is no longer busy.
 */
public class BusyStopEvent extends SelfCheckoutEvent {
}
