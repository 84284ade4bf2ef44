package se.torrolia.pos.sco.adapter.itab;

import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.pos.sco.adapter.type.SystemStatus;

/**
 * Interface between ITAB Controller and EasyFlow.
 */
public interface ItabEventListener extends EasyFlowEventListener, EasyFlowServiceEventListener {

    /**
     * An abuse has been detected.
     *
     * @param scoId
     * @param type
     */
    void abuse(int scoId, AbuseType type);

    /**
     * An article has been removed from the tunnel.
     *
     * @param scoId
     * @param sku barcode for ITAB+
     */
    void itemHandled(int scoId, se.torrolia.sco.spi.type.Barcode sku);

    /**
     * An article has not been removed from the tunnel and has entered a weight buffer.
     *
     * @param scoId
     * @param sku barcode for ITAB+
     */
    void itemNotHandledTimeOut(int scoId, se.torrolia.sco.spi.type.Barcode sku);

    /**
     * Tells POS that an article is non-barcode scanned.
     */
    void itemReminder(int scoId, se.torrolia.sco.spi.type.Barcode sku);

    /**
     * Tells POS that ITAB is automatically resuming.
     * 
     * @param scoId 
     */
    void autoResume(int scoId);

    /**
     * ITAB sent an error event.
     * @param scoId
     * @param error
     */
    void error(int scoId, ScoError error);

    /**
     * Sent system changes when auto resuming is activated.
     *
     * @param scoId ID sent by the SCO.
     * @param systemStatus
     * @param statusDetails
     * @param systemBlocked
     */
    void systemstatus(int scoId, SystemStatus systemStatus, String statusDetails, Boolean systemBlocked);

    /**
     * A remote age accepted event occurred.
     *
     */
    void remoteAgeAccepted(final int id, final Integer operatorId, final Integer ageLevel,
                           final String verificationType);

    /**
     * A remote age not accepted event occurred.
     *
     */
    void ageNotAccepted(final int id);

    /**
     * Remote resume the iTAB session.
     * 
     * @param id
     * @param operatorId
     */
    void remoteResume(int id, Integer operatorId);

    /**
     * The divider arm has moved.
     */
    void armMoved(int id);

    /**
     * Initiation has started for the given id.
     */
    void initiationStart(int id);

    /**
     * Initiation has ended for the given id.
     */
    void initiationEnd(int id);
}
