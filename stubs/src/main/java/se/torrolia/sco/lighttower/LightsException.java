// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.lighttower;

/**
 * Switching the lamps failed.
 */
public class LightsException extends Exception {

    public LightsException(String message, Throwable cause) {
        super(message, cause);
    }
}
