// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

/**
 * The unit has resumed by itself.
 */
public class AutoResumeEvent extends SelfCheckoutEvent {
}
