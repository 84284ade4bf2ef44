// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

/**
 * The type of an event that a plug-in defines itself, usually a constant of the plug-in's own enum.
 */
public interface SelfCheckoutEventType {

    String name();
}
