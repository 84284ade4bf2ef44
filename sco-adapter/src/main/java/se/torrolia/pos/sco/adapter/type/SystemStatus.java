package se.torrolia.pos.sco.adapter.type;

/**
 * The status_id of a "System status" message. The adapter only logs it, so it keeps the unit's text as it is.
 */
public final class SystemStatus {

    private final String statusId;

    private SystemStatus(String statusId) {
        this.statusId = statusId;
    }

    public static SystemStatus getStatusFromId(String statusId) {
        return new SystemStatus(statusId);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null id into the text null instead of throwing.
        return String.valueOf(statusId);
    }
}
