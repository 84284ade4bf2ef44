package se.torrolia.pos.sco.adapter.type;

import se.torrolia.sco.spi.event.SelfCheckoutEventType;

/**
 * The types of the events this adapter defines itself.
 */
public enum ItabSelfCheckoutEventType implements SelfCheckoutEventType {
    REMOTE_AGE_ACCEPTED,
    REMOTE_AGE_REJECTED,
    /**
     * CALIBRATED and ITEM_LEARNED are the types that CalibratedEvent and ItemLearnedEvent pass on.
     */
    CALIBRATED,
    ITEM_LEARNED
}
