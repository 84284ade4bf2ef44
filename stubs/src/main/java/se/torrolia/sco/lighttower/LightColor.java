// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.lighttower;

/**
 * The lamp colours.
 */
public enum LightColor {
    GREEN,
    YELLOW,
    RED,
    NONE
}
