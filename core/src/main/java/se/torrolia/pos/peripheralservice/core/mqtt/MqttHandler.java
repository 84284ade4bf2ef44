package se.torrolia.pos.peripheralservice.core.mqtt;

import org.springframework.messaging.Message;

/**
 * Interface for an MQTT message handler.
 */
public interface MqttHandler {

    /**
     * Run method for handling a message.
     * 
     * @param message the received message
     */
    void run(Message<?> message);

    /**
     * Matched exactly against the last topic segment by the router.
     */
    String getActionName();

    /**
     * Matched exactly against the second-to-last topic segment.
     */
    String getPeripheralType();

}
