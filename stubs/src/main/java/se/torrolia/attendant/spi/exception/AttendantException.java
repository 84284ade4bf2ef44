// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.exception;

/**
 * An attendant call failed.
 */
public class AttendantException extends Exception {

    public AttendantException(String message, Throwable cause) {
        super(message, cause);
    }
}
