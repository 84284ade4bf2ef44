package se.torrolia.pos.peripheralservice.cashdrawer.models;

/**
 * Enum representing the supported actions to perform on a cash drawer.
 */
public enum CashDrawerActions {

    /**
     * The string passed in is the wire name exposed by getName(); the constant name itself is not
     * used for matching anywhere in this enum.
     */
    DEFAULT("default"), // No action value (used as default value)
    PERIPHERAL_INFO("peripheralInfo"),
    GET_CAP_STATUS("getCapStatus"),
    IS_OPEN("isOpen"),
    OPEN("open"),
    OPEN_TIMEOUT("openWithTimeout"),
    CLOSE("close"),
    CLOSE_TIMEOUT("closeWithTimeout"),
    OPEN_AND_CLOSE("openAndClose"),
    GET_LAST_DRAWER_CLOSE_TIME("getLastDrawerCloseTime");

    private final String name;

    CashDrawerActions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
