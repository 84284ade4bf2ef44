package se.torrolia.pos.peripheralservice.core.mqtt;

/**
 * Interface of a sender service of MQTT messages.
 */
public interface MqttSender {

    /**
     * Sends the message.
     * 
     * @param actionTopic to where to send message
     * @param message to be send
     * @param retained for retaining messages
     */
    public void sendMessage(String actionTopic, String message, boolean retained);

}
