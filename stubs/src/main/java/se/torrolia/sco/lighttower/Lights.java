// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.lighttower;

/**
 * The lamps of a light tower.
 */
public interface Lights {

    void switchOn(LightColor... colors) throws LightsException;

    void switchOn(BlinkType blinkType, LightColor... colors) throws LightsException;

    void switchOff() throws LightsException;

    boolean isActive();
}
