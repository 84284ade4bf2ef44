package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

import jpos.JposException;

/**
 * Interface for concrete implementations of cash drawer status reporting.
 */
public interface CashDrawerStatusReporter {

    /**
     * Default reports open; used when no status reporting is configured.
     */
    default boolean getDrawerOpened() throws JposException {
        return true;
    }

    /**
     * Default reports no status capability.
     */
    default boolean getCapStatus() throws JposException {
        return false;
    }

}
