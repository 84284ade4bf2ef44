package se.torrolia.pos.sco.adapter.itab.controller;

import java.util.AbstractMap;
import java.util.Date;

import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;

/**
 * Transport layer: sends envelopes to the SCO, waits for their ack or nak, and passes incoming
 * messages on to the listeners.
 */
public interface ItabController {

    /**
     * Try to connect using the given configuration.
     *
     * @param delayTimeInMillis
     * @param connectionAttempts
     * @param scoConnection
     * @return True if the connection was successful, otherwise false
     */
    boolean connect(long delayTimeInMillis, int connectionAttempts, ItabConnectionConfiguration scoConnection);

    /**
     * Disconnect.
     */
    void disconnect();

    /**
     * Check if the controller is connected.
     *
     * @return True if connected, otherwise false
     */
    boolean isConnected();

    /**
     * Register a message listener as an event listener.
     *
     * @param eventListener
     */
    void registerMessageListener(MessageListener eventListener);

    /**
     * Unregister an event listener.
     *
     * @param eventListener
     */
    void unRegisterMessageListener(MessageListener eventListener);

    /**
     * Send an itab event and wait for an answer.
     *
     * @param messageEnvelope
     * @return True if the message was acknowledged, otherwise false
     * @throws ScoTimeOutException
     */
    boolean sendMessage(MessageEnvelope messageEnvelope) throws ScoTimeOutException;

    /**
     * Gets the latest received sessionState and the timestamp when it was received from SCO.
     */
    AbstractMap.SimpleEntry<Date, MessageEnvelope.Message> getSessionStateCache();

    /**
     * Gets the latest message sent to SCO.
     */
    AbstractMap.SimpleEntry<Date, String> getLatestMessageSent();

}
