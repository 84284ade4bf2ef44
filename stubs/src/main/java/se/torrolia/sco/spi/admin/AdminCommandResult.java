// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.admin;

/**
 * What a service command gives back, as text for the screen.
 */
public interface AdminCommandResult {

    String prettyResult();

    String getResult();
}
