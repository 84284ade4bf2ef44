// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * The status of one of the POS's peripherals.
 */
public class PeripheralStatusRequestEvent extends AttendantRequestEvent {

    /**
     * The peripheral states.
     */
    public enum PeripheralStateType {
        OK,
        ERROR
    }

    private final String id;
    private final PeripheralStateType peripheralState;
    private final String description;

    public PeripheralStatusRequestEvent(String id, PeripheralStateType peripheralState, String description) {
        this.id = id;
        this.peripheralState = peripheralState;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public PeripheralStateType getPeripheralState() {
        return peripheralState;
    }

    public String getDescription() {
        return description;
    }
}
