/*
 * Declares the device lifecycle, health and identity calls shared by cash drawer wrappers, so the
 * hardware-backed CashDrawerReal and the mocks can be swapped. Following JavaPOS, callers open by
 * logical name, claim, then enable the device; release and close undo those steps.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.jpos;

import jpos.JposException;

/**
 * Java wrapper around the common operations of a jpos peripheral.
 */
public interface JposPeripheral {

    void open(String cashdrawerName) throws JposException;

    void release() throws JposException;

    void claim(int timeout) throws JposException;

    void setDeviceEnabled(boolean deviceEnabled) throws JposException;

    boolean getDeviceEnabled() throws JposException;

    void close() throws JposException;

    boolean getClaimed() throws JposException;

    void checkHealth(int level) throws JposException;

    String getCheckHealthText() throws JposException;

    /**
     * This is the only member that declares no JposException.
     */
    int getState();

    String getDeviceControlDescription() throws JposException;

    int getDeviceControlVersion() throws JposException;

    String getDeviceServiceDescription() throws JposException;

    int getDeviceServiceVersion() throws JposException;

    String getPhysicalDeviceName() throws JposException;

    String getPhysicalDeviceDescription() throws JposException;

}
