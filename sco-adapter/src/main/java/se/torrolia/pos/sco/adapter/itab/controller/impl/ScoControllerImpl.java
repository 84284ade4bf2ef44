/*
 * Carries XML messages between the POS and the SCO over one TCP connection and matches each
 * outgoing message to its ack or nak by message id. sendMessage writes the XML, then blocks in
 * waitForAck. It wakes when handleIncomingResponse stores a result for that id in resultMap and
 * signals resultAdded, or when the configured response timeout passes. Incoming text arrives
 * through messageReceived and is split into XML documents. Each document is routed either as an
 * event, which is cached if it is a session state, acknowledged and passed to the listeners, or as
 * a response, which is stored in resultMap. The lock, its condition and the concurrent map are
 * shared by the sending thread and whichever thread calls messageReceived.
 */
package se.torrolia.pos.sco.adapter.itab.controller.impl;

import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabConnectionException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.controller.ItabController;
import se.torrolia.pos.sco.adapter.itab.controller.MessageListener;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;
import se.torrolia.pos.sco.adapter.itab.socket.communication.ItabTcpConnection;
import se.torrolia.pos.sco.adapter.itab.socket.communication.ItabTcpConnectionImpl;
import se.torrolia.pos.sco.adapter.itab.socket.communication.ItabTcpMessageListener;
import se.torrolia.pos.sco.adapter.itab.util.ResponseUtil;
import se.torrolia.pos.sco.adapter.itab.util.UnhandledMessageException;
import se.torrolia.pos.sco.adapter.itab.util.XmlUtil;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.ResponseEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.ResponseFactory;

public class ScoControllerImpl implements ItabController, ItabTcpMessageListener {

    private static final Logger log = LoggerFactory.getLogger(ScoControllerImpl.class);
    private static final String IGNORING_MESSAGE = ", ignoring message";
    /**
     * Message type that marks an event as a session state; only events of this type are kept in
     * sessionStateCache.
     */
    private static final String SESSION_STATE = "Session state";

    /**
     * Serialises logScoCommunication calls, so each direction tag is logged next to its own XML
     * even when the sending and receiving threads log at the same time.
     */
    private Lock logLock = new ReentrantLock();

    private final ItabTcpConnection connection;
    /**
     * handleIncomingEvent iterates this list while holding its monitor, so register and unregister
     * also lock it explicitly; otherwise the list could change during dispatch.
     */
    private final List<MessageListener> eventListeners = Collections.synchronizedList(new LinkedList<>());
    /**
     * Maps message id to ack (true) or nak (false). handleIncomingResponse writes entries and
     * sendMessage reads and removes each one once; an entry whose id no sender claims stays until
     * a later send with the same id clears it.
     */
    private final Map<Integer, Boolean> resultMap = new ConcurrentHashMap<>();
    /**
     * Holds the last session state event with its arrival time. Any other incoming event resets it
     * to null, so it is only set while a session state is the most recent event.
     */
    private AbstractMap.SimpleEntry<Date, MessageEnvelope.Message> sessionStateCache;
    private AbstractMap.SimpleEntry<Date, String> latestMessageSent;
    private final ItabConfiguration configuration;
    /**
     * handleIncomingResponse puts its result and signals while holding this lock, and waitForAck
     * checks the map and awaits while holding it, so a signal cannot fall between a waiter's check
     * and its wait.
     */
    final Lock lock = new ReentrantLock();
    final Condition resultAdded = lock.newCondition();

    /**
     * Creates its own TCP connection and registers itself as the connection's reader callback, so
     * all incoming text reaches messageReceived.
     */
    public ScoControllerImpl(ItabConfiguration configuration) {
        this.configuration = configuration;
        connection = new ItabTcpConnectionImpl();
        connection.setItabTcpMessageListener(this);
    }

    /**
     * The getters and setters for the cached values share this object's monitor, which
     * sendResponse also holds while it writes an ack.
     */
    @Override
    public synchronized AbstractMap.SimpleEntry<Date, String> getLatestMessageSent() {
        return latestMessageSent;
    }

    private synchronized void setLastMessageSent(AbstractMap.SimpleEntry<Date, String> lastMessage) {
        latestMessageSent = lastMessage;
    }


    @Override
    public synchronized AbstractMap.SimpleEntry<Date, MessageEnvelope.Message> getSessionStateCache() {
        return sessionStateCache;
    }

    public synchronized void setSessionStateCache(AbstractMap.SimpleEntry<Date, MessageEnvelope.Message> sessionStateCache) {
        this.sessionStateCache = sessionStateCache;
    }

    @Override
    public boolean connect(long delayTimeInMillis, int connectionAttempts, ItabConnectionConfiguration scoConnection) {
        try {
	        if (connection.isConnected()) {
	        	return true;
	        } else {
	        	return connection.connect(scoConnection, delayTimeInMillis, connectionAttempts);	        	
	        }
        } catch (final Exception e) {
            log.error("Caught exception when trying to connect. Config:  " + scoConnection.toString(), e);
            return false;
        }
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Parses the XML to a message, updates the session state cache, acknowledges the message and passes it on to
     * the registered event listeners.
     *
     * @param messageString
     */
    private void handleIncomingEvent(final String messageString) {
        try {
            MessageEnvelope messageEnvelope = XmlUtil.xmlToMessage(messageString);
            logScoCommunication(XmlUtil.convertToXml(messageEnvelope, MessageEnvelope.class), false);

            // The cache is updated before the ack and the dispatch, so getSessionStateCache
            // already reflects this event while listeners handle it.
            if (isGetSessionStateResponse(messageEnvelope)) {
                setSessionStateCache(new AbstractMap.SimpleEntry<>(new Date(), messageEnvelope.getMessage()));
                log.debug("Added sessionstate to cache with id: " + messageEnvelope.getMessage().getId());
            } else {
                setSessionStateCache(null);
                log.debug("Cleared sessionstate cache");
            }
            // The ack goes out before any listener runs, so listener work does not delay the SCO's
            // acknowledgement. An exception from a listener ends up in the catch below and skips
            // the listeners after it.
            sendAck(messageEnvelope.getMessage().getId());
            log.debug("Starting to loop through event listeners");
            synchronized(eventListeners) {
                for (MessageListener eventListener : eventListeners) {
                    eventListener.messageReceived(messageEnvelope);
                }
            }
            log.debug("Finished loop through event listeners");
            
        } catch (final Exception e) {
            log.error("Caught exception when handling Event " + messageString + IGNORING_MESSAGE, e);
        }
    }

    private boolean isGetSessionStateResponse(MessageEnvelope messageEnvelope) {
        // Compares the type exactly, case-sensitively; a message without a type throws here, and
        // the event is then logged and ignored by the caller's catch.
        return messageEnvelope.getMessage().getType().equals(SESSION_STATE);
    }

    /**
     * Parses the XML to a response and puts its result into resultMap, where sendMessage picks it up.
     *
     * @param messageString
     * @throws UnhandledMessageException
     */
    private void handleIncomingResponse(final String messageString) throws UnhandledMessageException {
        try {
            ResponseEnvelope responseEnvelope = XmlUtil.xmlToResponse(messageString);
            logScoCommunication(XmlUtil.convertToXml(responseEnvelope, ResponseEnvelope.class), false);
            ResponseEnvelope.Response response = responseEnvelope.getResponse();
            log.info("Response received. ID = " + response.getId() + ",Result = " + response.getResult());
            log.debug("waiting for lock to handle incoming response");
            // signalAll is used because several senders may each be waiting for a different id;
            // every waiter wakes and re-checks the map for its own id.
            lock.lock();
            log.debug("handleIncomingResponse() - entered lock");
            try {
                // ResponseUtil decides whether the response counts as a success, and this boolean
                // is what sendMessage returns to its caller.
                resultMap.put(response.getId(), ResponseUtil.isSuccessfulResponse(response));
                resultAdded.signalAll();
            } finally {
                log.debug("handleIncomingResponse() leaving lock to handle incomin response");
                lock.unlock();
            }
        } catch (Exception e) {
            log.error("Caught exception when handling message " + messageString + IGNORING_MESSAGE, e);

        }
    }


    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public void messageReceived(String messageString) {
        // One read may contain several concatenated XML documents; each one is classified and
        // handled in the order received.
        String[] xmlDocs = XmlUtil.separateXmlDocuments(messageString);
        if (xmlDocs.length > 1) {
            log.debug("Received " + xmlDocs.length + " messages.");
        }

        for (String doc : xmlDocs) {
            try {
                if (XmlUtil.isMessage(doc)) {
                    handleIncomingEvent(doc);
                } else if (XmlUtil.isResponse(doc)) {
                    handleIncomingResponse(doc);
                } else {
                    log.error("Received UNKNOWN Message: " + doc);
                }
            } catch (UnhandledMessageException e) {
                log.error("Caught exception when handling message " + doc + IGNORING_MESSAGE, e);
            }
        }
    }

    @Override
    public void registerMessageListener(MessageListener eventListener) {
        // Validate.notNull throws IllegalArgumentException with this text when the listener is
        // null.
        Validate.notNull(eventListener, "event listener is null");
        synchronized(eventListeners) {
        	eventListeners.add(eventListener);
        }
    }

    private void sendAck(final int id) {
        // Each ack carries the id of the event it answers, so the SCO can match it to its own
        // message.
        sendResponse("Ack", id);
    }

    @Override
    public boolean sendMessage(MessageEnvelope messageEnvelope) throws ScoTimeOutException {
        // A disconnected controller fails fast with ItabConnectionException, a ScoTimeOutException
        // subtype, before anything is serialised or sent.
        if (!isConnected()) {
            log.warn("<--- Controller is disconnected! --->");
            throw new ItabConnectionException();
        }
        Integer id = messageEnvelope.getMessage().getId();
        try {
            String xml = XmlUtil.convertToXml(messageEnvelope, MessageEnvelope.class);
            logScoCommunication(xml, true);
            // A late result of an earlier message with the same id is dropped before sending.
            resultMap.remove(id);
            connection.sendMessage(xml);
            // Recorded only after the write returns, so a write that throws leaves the previous
            // latestMessageSent in place.
            setLastMessageSent(new AbstractMap.SimpleEntry<>(new Date(), xml));
            waitForAck(id);

            // No entry after waiting means the deadline passed. Example: with a 3000 ms response
            // timeout and no response for id 7, waitForAck returns after about 3000 ms and this
            // line throws.
            if (!resultMap.containsKey(id)) {
                log.debug("Timed out waiting for ack/nak from message with ID=" + id);
                throw new ScoTimeOutException("Timed out waiting for ack/nak from message with ID=" + id);
            }

            boolean result = resultMap.get(id);
            // The result is removed once read, so the map keeps only responses nobody has claimed.
            resultMap.remove(id);
            return result;
        } catch (JAXBException e) {
            log.error("Problem converting object to XML, ignoring message", e);
        }
        // Reached only when serialisation fails; nothing was sent, and the caller sees the same
        // false result as a nak.
        return false;
    }

    private void waitForAck(Integer id) throws ScoTimeOutException {
        lock.lock();
        log.debug("entered lock to send");
        // Absolute deadline for this id. Because other ids' results also wake this thread, the
        // loop re-checks both its id and the clock after every wakeup.
        final long timeout = Calendar.getInstance().getTimeInMillis() + configuration.getResponseTimeoutMilliseconds();
        try {
            while (!resultMap.containsKey(id) && (Calendar.getInstance().getTimeInMillis() < timeout)) {
                resultAdded.await(configuration.getResponseTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into a timeout for the
            // caller.
            Thread.currentThread().interrupt();
            throw new ScoTimeOutException("Interrupted while waiting for ack/nak of message with ID " + id);
        } finally {
            log.debug("left lock to send");
            lock.unlock();
        }
    }

    /**
     * Returns the id of the response it wrote, or -1 when serialisation failed and nothing was
     * sent.
     */
    private synchronized Integer sendResponse(final String response, int id) {
        try {
            ResponseEnvelope responseEnvelope = ResponseFactory.getResponse(response, id);
            String xml = XmlUtil.convertToXml(responseEnvelope, ResponseEnvelope.class);
            connection.sendMessage(xml);
            logScoCommunication(xml, true);
            return responseEnvelope.getResponse().getId();
        } catch (JAXBException e) {
            log.error("Caught exception when handling response " + response + ", ignoring message with id: " + id, e);
        }

        return -1;
    }

    @Override
    public void unRegisterMessageListener(MessageListener eventListener) {
        synchronized(eventListeners) {
        	// Removing a listener that is not registered does nothing.
        	if (eventListeners.contains(eventListener)) {
        		eventListeners.remove(eventListener);
        	}
        }
    }

    /**
     * Logs only at debug level; the tag shows which side sent the XML.
     */
    private void logScoCommunication(String xml, boolean towardsSco) {

        logLock.lock();
        try {
            String direction;
            if (towardsSco) {
                direction = "[POS->SCO]";
            } else {
                direction = "[SCO->POS]";
            }
            log.debug(direction);
            log.debug(xml);

        } finally {
            logLock.unlock();
        }
    }
}
