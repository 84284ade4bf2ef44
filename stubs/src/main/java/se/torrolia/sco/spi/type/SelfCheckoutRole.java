// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * Who is asked to act at the unit.
 */
public enum SelfCheckoutRole {
    CUSTOMER,
    ATTENDANT
}
