package se.torrolia.pos.sco.adapter.itab.events;

import se.torrolia.pos.sco.adapter.type.ItabSelfCheckoutEventType;
import se.torrolia.sco.spi.event.SelfCheckoutEvent;

/**
 * Age verification event used to indicate that the age verification process is accepted
 * or rejected remotely by an operator. 
 *
 */
public class AgeVerificationEvent extends SelfCheckoutEvent {

    private final boolean accepted;
    /**
     * Boxed, so it may be null when no age level is supplied.
     */
    private final Integer ageLevel;
    private final String verificationType;
    private final String operatorId;


    /**
     * Instantiates a new age verification event.
     *
     * @param accepted the accepted
     * @param ageLevel the age level
     * @param verificationType the verification type
     * @param operatorId the operator id
     */
    public AgeVerificationEvent(boolean accepted, Integer ageLevel, String verificationType, String operatorId) {
        // The event type is fixed at construction from the accepted flag, so the type and
        // isAccepted() always agree.
        super(accepted ? ItabSelfCheckoutEventType.REMOTE_AGE_ACCEPTED : ItabSelfCheckoutEventType.REMOTE_AGE_REJECTED);
        this.accepted = accepted;
        this.ageLevel = ageLevel;
        this.verificationType = verificationType;
        this.operatorId = operatorId;
    }
    
    public boolean isAccepted() {
        return accepted;
    }
    
    public Integer getAgeLevel() {
        return ageLevel;
    }
    
    public String getVerificationType() {
        return verificationType;
    }
    
    public String getOperatorId() {
        return operatorId;
    }
    
}
