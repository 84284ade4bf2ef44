/*
 * Dispatches each inbound MQTT message to the first MqttHandler whose peripheral type and action
 * name match the last two segments of the received topic.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Routes incoming messages to correct place.
 */
@Component
public class IncomingMessageRouter implements MessageHandler {
    private final Logger log = LoggerFactory.getLogger(IncomingMessageRouter.class);

    @Autowired
    private List<MqttHandler> handlers;

    @Override
    public void handleMessage(Message<?> message) {
        String topic = (String) message.getHeaders().get(MqttHeaders.RECEIVED_TOPIC);
        // For "t1/se/S1/W1/peripheral/scanner/enable" the action is "enable" and the type
        // "scanner". The inbound subscriptions end in "<service>/+", so received topics have at
        // least two segments.
        String[] topicParts = StringUtils.delimitedListToStringArray(topic, "/");
        String action = topicParts[topicParts.length - 1];
        String type = topicParts[topicParts.length - 2];

        // Both comparisons are exact and case-sensitive; if several handlers match, list order
        // decides. An unmatched message is only logged and gets no reply.
        Optional<MqttHandler> optionalhandler = handlers.stream()
            .filter(handler -> handler.getActionName().equals(action) && handler.getPeripheralType().equals(type))
            .findFirst();
        if (optionalhandler.isPresent()) {
            optionalhandler.get().run(message);
        } else {
            log.error("Unknown action '{}' received on topic {}", action, topic);
        }
    }
}
