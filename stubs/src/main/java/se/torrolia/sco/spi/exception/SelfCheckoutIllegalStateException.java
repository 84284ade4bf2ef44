// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

/**
 * The unit refused a request in its current state.
 */
public class SelfCheckoutIllegalStateException extends SelfCheckoutException {

    public SelfCheckoutIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
