// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.lighttower;

/**
 * Whether the tower may light several colours at once or only one.
 */
public enum LightStrategy {
    MULTIPLE_LIGHT,
    SINGLE_LIGHT
}
