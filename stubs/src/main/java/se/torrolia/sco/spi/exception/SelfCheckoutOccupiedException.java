// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

/**
 * Something is left on the unit, so a receipt cannot start.
 */
public class SelfCheckoutOccupiedException extends SelfCheckoutException {

    public SelfCheckoutOccupiedException() {
        super("Something is left on the unit, so a receipt cannot start.");
    }
}
