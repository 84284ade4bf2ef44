// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

/**
 * A self-checkout call failed.
 */
public class SelfCheckoutException extends Exception {

    public SelfCheckoutException(String message) {
        super(message);
    }

    public SelfCheckoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
