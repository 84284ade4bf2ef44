package se.torrolia.pos.peripheralservice.core.events;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttSender;

/**
 * Abstract base class for periperhal events.
 */
public abstract class AbstractEventHandler {

    protected final Logger log;

    /**
     * Field-injected, so the sender is null until Spring has populated the bean; do not send from
     * a constructor.
     */
    @Autowired
    private MqttSender sender;

    /**
     * The logger is supplied by the subclass so log lines carry the concrete handler's name.
     */
    protected AbstractEventHandler(Logger log) {
        super();
        this.log = log;
    }

    /**
     * Sends message to actionTopic.
     * 
     * @param actionTopic topic where the message will be sent
     * @param message body of the message
     */
    protected void sendMessage(String actionTopic, RemoteMessage message) {
        try {
            // A serialization failure is logged and swallowed, so callers never learn the message
            // was not sent.
            sender.sendMessage(actionTopic, RemoteMessageBuilder.toJson(message), false);
        } catch (JsonProcessingException e) {
            log.error("Error while sending message.", e);
        }
    }
}
