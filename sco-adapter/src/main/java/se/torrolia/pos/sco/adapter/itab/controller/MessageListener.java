package se.torrolia.pos.sco.adapter.itab.controller;

import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;

/**
 * Receives every event message from the SCO, after it has been acknowledged.
 */
public interface MessageListener {

    /**
     * New messageEnvelope received from SCO.
     *
     * @param messageEnvelope
     */
    void messageReceived(MessageEnvelope messageEnvelope);

}
