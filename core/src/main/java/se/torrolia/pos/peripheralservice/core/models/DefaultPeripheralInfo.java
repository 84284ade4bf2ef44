/*
 * Implementation of PeripheralInfo whose six values are set once in the constructor and never
 * changed, as there are no setters; the two version numbers are kept as ints and turned into
 * decimal strings each time they are read.
 */
package se.torrolia.pos.peripheralservice.core.models;

public class DefaultPeripheralInfo implements PeripheralInfo {

    private String deviceControlDescription;
    private int deviceControlVersion;
    private String deviceServiceDescription;
    private int deviceServiceVersion;
    private String physicalDeviceName;
    private String physicalDeviceDescription;

    /**
     * Argument order differs from the interface's getter order: control description, control
     * version, service description, service version, physical name, physical description.
     */
    public DefaultPeripheralInfo(String deviceControlDescription, int deviceControlVersion,
            String deviceServiceDescription, int deviceServiceVersion, String physicalDeviceName,
            String physicalDeviceDescription) {
        this.deviceControlDescription = deviceControlDescription;
        this.deviceControlVersion = deviceControlVersion;
        this.deviceServiceDescription = deviceServiceDescription;
        this.deviceServiceVersion = deviceServiceVersion;
        this.physicalDeviceName = physicalDeviceName;
        this.physicalDeviceDescription = physicalDeviceDescription;
    }

    @Override
    public String getDeviceControlDescription() {
        return deviceControlDescription;
    }

    @Override
    public String getDeviceControlVersion() {
        // Formatted on every call, so 14 gives "14" and a negative value keeps its minus sign.
        return Integer.toString(deviceControlVersion);
    }

    @Override
    public String getDeviceServiceDescription() {
        return deviceServiceDescription;
    }

    @Override
    public String getDeviceServiceVersion() {
        return Integer.toString(deviceServiceVersion);
    }

    @Override
    public String getPhysicalDeviceDescription() {
        return physicalDeviceDescription;
    }

    @Override
    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

}
