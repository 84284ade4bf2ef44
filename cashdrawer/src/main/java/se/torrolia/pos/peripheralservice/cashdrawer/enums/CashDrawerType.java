package se.torrolia.pos.peripheralservice.cashdrawer.enums;

/**
 * Enumeration to distinguish the different connections required by the cash drawer to properly function.
 */
public enum CashDrawerType {
    /** Represents the cash drawer with emulation features. */
    MOCK,
    /** Represents a real cash drawer connection. */
    REAL,
    /** Represents a cash drawer that is a stub. For testing only. */
    TEST
}
