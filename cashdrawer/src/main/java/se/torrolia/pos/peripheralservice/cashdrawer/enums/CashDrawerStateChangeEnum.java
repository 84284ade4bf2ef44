package se.torrolia.pos.peripheralservice.cashdrawer.enums;

/**
 * Algebraic state for use in communication of state changes that will be on going
 */
public enum CashDrawerStateChangeEnum {
    /** State when the drawer is changing to being open */
    OPENING,
    /** State when the drawer is changing to being closed */
    CLOSING,
    /** State when the drawer is changing to being connected */
    ENABLING,
    /** State when the drawer is changing to being disconnected */
    DISABLING
}
