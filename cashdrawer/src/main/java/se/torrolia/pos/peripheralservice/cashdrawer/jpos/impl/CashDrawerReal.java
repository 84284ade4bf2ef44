/*
 * Passes every JposCashDrawer call to a JavaPOS CashDrawerControl114, except the two status
 * queries, which go to a separate CashDrawerStatusReporter. This split lets the source of the
 * opened and cap-status answers be chosen separately from the control that drives the device.
 * Lifecycle, health and identity calls are forwarded unchanged, and any JposException from the
 * control passes to the caller.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

import jpos.CashDrawerControl114;
import jpos.JposException;
import jpos.events.StatusUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;

/**
 * Proxy class around real JPOS Cashdrawer.
 * Created to be able to mock JPOS Cashdrawers when no such drawers are
 * physically available.
 */
public class CashDrawerReal implements JposCashDrawer {

    private final Logger log = LoggerFactory.getLogger(CashDrawerReal.class);

    /**
     * Answers getDrawerOpened and getCapStatus. With only the interface defaults, it reports
     * opened as true and cap status as false, whatever the hardware does.
     */
    private final CashDrawerStatusReporter statusReporter;

    /**
     * Receives every other call; it is set once in the constructor and never replaced.
     */
    private final CashDrawerControl114 drawer;

    /**
     * Neither argument is checked, so a null shows up as a NullPointerException on the first call
     * that uses it.
     */
    public CashDrawerReal(final CashDrawerControl114 drawer,
            final CashDrawerStatusReporter statusReporter) {
        this.drawer = drawer;
        this.statusReporter = statusReporter;
    }

    @Override
    public void open(String cashdrawerName) throws JposException {
        log.debug("[RealCashDrawer: OpenDevice] {}", cashdrawerName);
        // The logical name must match an entry the JavaPOS configuration knows, and the control
        // must then be claimed and enabled before it accepts drawer commands.
        drawer.open(cashdrawerName);
    }

    @Override
    public void close() throws JposException {
        log.debug("[RealCashDrawer: CloseDevice]");
        drawer.close();
    }

    @Override
    public void claim(int timeout) throws JposException {
        drawer.claim(timeout);
    }

    @Override
    public void release() throws JposException {
        drawer.release();
    }

    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        drawer.setDeviceEnabled(deviceEnabled);
    }

    @Override
    public boolean getDeviceEnabled() throws JposException {
        return drawer.getDeviceEnabled();
    }


    @Override
    public boolean getClaimed() throws JposException {
        return drawer.getClaimed();
    }

    @Override
    public void checkHealth(int level) throws JposException {
        drawer.checkHealth(level);
    }

    @Override
    public String getCheckHealthText() throws JposException {
        return drawer.getCheckHealthText();
    }

    @Override
    public int getState() {
        // Unlike the other getters, this one declares no checked exception, matching the
        // interface.
        return drawer.getState();
    }

    @Override
    public String getDeviceControlDescription() throws JposException {
        return drawer.getDeviceControlDescription();
    }

    @Override
    public int getDeviceControlVersion() throws JposException {
        return drawer.getDeviceControlVersion();
    }

    @Override
    public String getDeviceServiceDescription() throws JposException {
        return drawer.getDeviceServiceDescription();
    }

    @Override
    public int getDeviceServiceVersion() throws JposException {
        return drawer.getDeviceServiceVersion();
    }

    @Override
    public String getPhysicalDeviceName() throws JposException {
        return drawer.getPhysicalDeviceName();
    }

    @Override
    public String getPhysicalDeviceDescription() throws JposException {
        return drawer.getPhysicalDeviceDescription();
    }

    @Override
    public void addStatusUpdateListener(StatusUpdateListener statusUpdateListener) {
        // Listeners are registered on the control, not on the status reporter, so status events
        // and getDrawerOpened answers can come from different sources.
        drawer.addStatusUpdateListener(statusUpdateListener);
    }

    @Override
    public void removeStatusUpdateListener(StatusUpdateListener statusUpdateListener) {
        drawer.removeStatusUpdateListener(statusUpdateListener);
    }

    @Override
    public void openDrawer() throws JposException {
        log.debug("[RealCashDrawer: OpenDrawer]");
        // This only sends the open command; whether it took effect is read separately through
        // getDrawerOpened.
        drawer.openDrawer();
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        log.debug("[RealCashDrawer: WaitForDrawerClose]");
        drawer.waitForDrawerClose(beepTimeout, beepFrequency, beepDuration, beepDelay);
    }

    @Override
    public boolean getDrawerOpened() throws JposException {
        log.debug("[RealCashDrawer: GetDrawerOpened]");
        // The control's own drawer-opened property is not consulted.
        return statusReporter.getDrawerOpened();
    }

    @Override
    public boolean getCapStatus() throws JposException {
        log.debug("[RealCashDrawer: GetCapStatus]");
        return statusReporter.getCapStatus();
    }

}
