// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * An operator confirmed the customer's age remotely.
 */
public class KnownAgeResponseEvent extends AttendantResponseEvent {

    /**
     * How the age was confirmed: the customer is known, or an ID was checked.
     */
    public enum VerificationType {
        KNOWN,
        AGE
    }

    private final Integer ageLevel;
    private final VerificationType verificationType;

    public KnownAgeResponseEvent(String operatorId, Integer ageLevel, VerificationType verificationType) {
        super(operatorId);
        this.ageLevel = ageLevel;
        this.verificationType = verificationType;
    }

    public Integer getAgeLevel() {
        return ageLevel;
    }

    public VerificationType getVerificationType() {
        return verificationType;
    }
}
