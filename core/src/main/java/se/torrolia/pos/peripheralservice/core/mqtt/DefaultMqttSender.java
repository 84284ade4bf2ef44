/*
 * Publishes outgoing JSON replies through the integration gateway, prefixing each relative action
 * topic with the tenant and country base topic and the store and workstation response path.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.integration.annotation.IntegrationComponentScan;
import org.springframework.stereotype.Component;

/**
 * Default Mqtt sender of messages.
 */
@Component
@IntegrationComponentScan
public class DefaultMqttSender implements MqttSender {

    private final Logger log = LoggerFactory.getLogger(DefaultMqttSender.class);

    @Value("tcp://${torrolia.mqtt.server.hostname}:${torrolia.mqtt.server.port}")
    private String serverURI;
    @Value("${torrolia.mqtt.client.id}")
    private String clientIdConfig;
    /**
     * Resolved once at startup to "<store>/<workstation>/txengine/" from configuration, not from
     * the token.
     */
    @Value("${torrolia.store.id}/${torrolia.workstation.id}/" + "txengine/")
    private String responseTopic;

    @Autowired
    private MqttTopicConfig topicConfig;

    private MqttIntegration.MqttGateway gateway;

    @Autowired
    public DefaultMqttSender(MqttIntegration.MqttGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void sendMessage(String actionTopic, String message, boolean retained) {
        // Send failures are logged and not rethrown.
        String topic = getTopic(actionTopic);
        try {
            gateway.sendToMqtt(topic, retained, message);
        } catch (Exception e) {
            log.error("Error While Sending Mqtt Messages", e);
        }
    }

    /**
     * Built on each send, so base topic changes made by updateConfigWithJwt apply to later
     * messages. With base "t1/se/", store S1 and workstation W1, "scanner/scan" becomes
     * "t1/se/S1/W1/txengine/scanner/scan".
     */
    private String getTopic(String actionTopic) {
        StringBuilder topic = new StringBuilder();
        topic.append(topicConfig.getBaseTopic());
        topic.append(responseTopic);
        topic.append(actionTopic);
        return topic.toString();
    }
}
