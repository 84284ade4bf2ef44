// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * Where the POS is in a receipt.
 */
public enum PosState {
    IDLE,
    MID_ORDER,
    TENDER
}
