package se.torrolia.pos.peripheralservice.cashdrawer.enums;

/**
 * Algebraic state for use in communication of state changes
 */
public enum CashDrawerStateEnum {
    /** State when a cash drawer is in open state */
    OPEN,
    /** State when a cash drawer is in closed state */
    CLOSED,
    /** State when a cash drawer is in a state that is not detectable */
    UNKNOWN
}
