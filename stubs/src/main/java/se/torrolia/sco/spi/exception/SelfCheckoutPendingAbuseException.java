// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

/**
 * An abuse or error on the unit has to be resolved first.
 */
public class SelfCheckoutPendingAbuseException extends SelfCheckoutException {

    public SelfCheckoutPendingAbuseException() {
        super("An abuse or error on the unit has to be resolved first.");
    }
}
