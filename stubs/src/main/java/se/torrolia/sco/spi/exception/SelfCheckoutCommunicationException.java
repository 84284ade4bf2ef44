// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

/**
 * The unit did not answer in time.
 */
public class SelfCheckoutCommunicationException extends SelfCheckoutException {

    public SelfCheckoutCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
