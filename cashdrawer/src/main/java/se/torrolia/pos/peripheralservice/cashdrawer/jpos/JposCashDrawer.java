package se.torrolia.pos.peripheralservice.cashdrawer.jpos;

import jpos.JposException;
import jpos.events.StatusUpdateListener;

/**
 * Java wrapper around some jpos Cashdrawer (CashDrawerControl114 interface to be precise).
 * Created to provide possibility to mock/proxy real JPOS Cashdrawer.
 */
public interface JposCashDrawer extends JposPeripheral {

    void openDrawer() throws JposException;

    /**
     * All four beep arguments are passed through unchanged; units come from
     * CashDrawerConfiguration.
     */
    void waitForDrawerClose(int beepTimeout,
                            int beepFrequency,
                            int beepDuration,
                            int beepDelay) throws JposException;

    /**
     * Both this and getCapStatus are answered by the status reporter in the real drawer, not by
     * the jpos control.
     */
    boolean getDrawerOpened() throws JposException;

    void addStatusUpdateListener(StatusUpdateListener listener) throws JposException;

    void removeStatusUpdateListener(StatusUpdateListener listener) throws JposException;

    boolean getCapStatus() throws JposException;

}
