// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi;

/**
 * Handed by the POS to an attendant system, which the ITAB adapter does not use.
 */
public interface AuthenticationProvider {
}
