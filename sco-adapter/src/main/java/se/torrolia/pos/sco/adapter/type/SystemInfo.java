/*
 * Holds the three text values of a System info reply, set once by the constructor;
 * ReplyMessageFactory.getSystemInfo fills it from the reply's parameters as read, unchanged.
 */
package se.torrolia.pos.sco.adapter.type;

/**
 * What a "System info" reply tells about the unit.
 */
public class SystemInfo {

    private final String systemType;
    private final String driverVersion;
    private final String database;

    public SystemInfo(String systemType, String driverVersion, String database) {
        this.systemType = systemType;
        this.driverVersion = driverVersion;
        this.database = database;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public String getDatabase() {
        return database;
    }
}
