/*
 * Provides a JposCashDrawer that talks to no hardware. Lifecycle calls only log. The claim and
 * enable flags and the drawer position live in one CashDrawerState object, which the getters read
 * back. This base never changes the position, so getDrawerOpened reports whatever subclasses or
 * outside callers put in state. Identity getters return fixed values.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

import jpos.JposException;
import jpos.events.StatusUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;

/**
 * Dummy cash drawer for running and testing the peripheral service without configured peripheral devices.
 */
public abstract class AbstractCashDrawerMock implements JposCashDrawer {

    /**
     * The logger is named after the runtime class, so log lines from a subclass carry the subclass
     * name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * This is the single shared state. It is exposed through getDrawerState and changed by
     * subclasses and by claim, release and setDeviceEnabled.
     */
    protected final CashDrawerState state = new CashDrawerState();

    public CashDrawerState getDrawerState() {
        return this.state;
    }

    @Override
    public void openDrawer() throws JposException {
        log.debug("[OpenDrawer]");
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        log.debug("[WaitForDrawerClose]");
    }

    @Override
    public boolean getDrawerOpened() throws JposException {
        log.debug("[GetDrawerOpened]");
        // Only OPEN counts as opened; any other value, including UNKNOWN, reads as not opened.
        return state.getState() == CashDrawerStateEnum.OPEN;
    }

    @Override
    public void open(String cashdrawerName) throws JposException {
        log.debug("[OpenDevice] {}", cashdrawerName);
    }

    @Override
    public boolean getCapStatus() throws JposException {
        log.debug("[GetCapStatus]");
        // The value is read from state, but nothing in this class sets it, so it stays at its
        // initial value unless a caller changes it through getDrawerState.
        return state.isCapStatus();
    }

    @Override
    public void close() throws JposException {
        log.debug("[CloseDevice]");
    }

    @Override
    public void checkHealth(int level) throws JposException {
        // nothing here
    }

    @Override
    public String getCheckHealthText() throws JposException {
        return "I'm a healthy mock";
    }

    @Override
    public int getState() {
        // This is a fixed 0, not derived from state, so it does not follow claim or enable.
        return 0;
    }

    @Override
    public String getDeviceControlDescription() throws JposException {
        return "";
    }

    @Override
    public int getDeviceControlVersion() throws JposException {
        return 0;
    }

    @Override
    public String getDeviceServiceDescription() throws JposException {
        return "";
    }

    @Override
    public int getDeviceServiceVersion() throws JposException {
        return 0;
    }

    @Override
    public String getPhysicalDeviceName() throws JposException {
        return "";
    }

    @Override
    public String getPhysicalDeviceDescription() throws JposException {
        return "";
    }

    @Override
    public void addStatusUpdateListener(StatusUpdateListener statusUpdateListener) {
    }

    @Override
    public void removeStatusUpdateListener(StatusUpdateListener statusUpdateListener) {
    }

    @Override
    public void claim(int timeout) throws JposException {
        // The timeout is ignored and the claim always succeeds; only the flag changes.
        this.state.setClaimed(true);
    }

    @Override
    public void release() throws JposException {
        this.state.setClaimed(false);
    }

    @Override
    public boolean getClaimed() throws JposException {
        return state.isClaimed();
    }

    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        this.state.setEnabled(deviceEnabled);
    }

    @Override
    public boolean getDeviceEnabled() throws JposException {
        return state.isEnabled();
    }
}
