/*
 * Turns each MQTT message routed to a handler into a RemoteMessage, lets the subclass's
 * processMessage build an optional reply, and publishes that reply through MqttSender on a topic
 * formed from getPeripheralType() and getActionName(). The request's CorrelationId header is
 * copied onto every reply, including the error reply sent when parsing fails, so a requester can
 * pair replies with requests.
 */
package se.torrolia.pos.peripheralservice.core.handlers;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.Message;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttHandler;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttSender;

/**
 * Message handler for remote messages.
 */
public abstract class AbstractMessageHandler implements MqttHandler {
    /**
     * Header key read from the request and written back onto whichever response is sent.
     */
    private static final String CORRELATION_ID = "CorrelationId";

    protected final Logger log;

    @Autowired
    private MqttSender sender;

    /**
     * Constructor for a message handler.
     * 
     * @param log to use
     */
    protected AbstractMessageHandler(Logger log) {
        this.log = log;
    }

    /**
     * Final so subclasses cannot skip the parse, correlation and reply steps; they only supply
     * processMessage and the two names.
     */
    @Override
    public final void run(Message<?> message) {
        String topic = (String) message.getHeaders().get(MqttHeaders.RECEIVED_TOPIC);
        // The cast expects a String payload, as produced by the converter set on the inbound
        // adapter.
        String payload = (String) message.getPayload();
        // Stays empty when parsing throws before the header is read, so that error reply carries
        // an empty correlation id.
        String correlationId = "";

        log.info(topic);
        log.info(payload);

        try {
            RemoteMessage remoteMessage = RemoteMessageBuilder.toMessage(payload);
            correlationId = remoteMessage.getHeaderProperty(CORRELATION_ID);
            Optional<RemoteMessage> response = processMessage(remoteMessage);
            if (response.isPresent()) {
                sendResponse(response.get().addHeaderProperty(CORRELATION_ID, correlationId));
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("No response was created for action name: %s", getActionName()));
                }
            }
        } catch (IOException e) {
            log.error("Error when parsing remote message.", e);
            sendResponse(RemoteMessageBuilder.errorMessage(e.getMessage())
                    .addHeaderProperty(CORRELATION_ID, correlationId));
        }
    }

    /**
     * Processes the message and returns a response.
     * 
     * @param message the received message
     * @return a response wrapped in a Optional
     */
    protected abstract Optional<RemoteMessage> processMessage(RemoteMessage message);

    private void sendResponse(RemoteMessage responseMessage) {
        try {
            // The topic is relative, for example "scanner/scan"; the sender adds the base and
            // response prefix. A JSON failure is logged and the reply is dropped.
            String actionTopic = getPeripheralType() + "/" + getActionName();
            sender.sendMessage(actionTopic, RemoteMessageBuilder.toJson(responseMessage), false);
        } catch (JsonProcessingException e) {
            log.error("Error when constructing response message.", e);
        }
    }
}
