// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

/**
 * Whether the unit checks the items put on it.
 */
public enum ItemValidationState {
    ENABLED,
    DISABLED
}
