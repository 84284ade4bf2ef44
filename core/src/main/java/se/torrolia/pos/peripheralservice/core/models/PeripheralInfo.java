/*
 * Read-only description of a peripheral, its device service and its device control, with versions
 * exposed as strings.
 */
package se.torrolia.pos.peripheralservice.core.models;

public interface PeripheralInfo {

    public String getPhysicalDeviceName();

    public String getPhysicalDeviceDescription();

    public String getDeviceServiceVersion();

    public String getDeviceServiceDescription();

    public String getDeviceControlVersion();

    public String getDeviceControlDescription();

}
