/*
 * Wires Spring Integration to MQTT in both directions. An inbound adapter subscribes to one
 * request topic per configured peripheral service and feeds mqttInputChannel, whose service
 * activator is the IncomingMessageRouter; outgoing messages travel from MqttGateway through
 * mqttOutboundChannel to a synchronous Paho publisher. Both adapters take their clients from the
 * shared client factory.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.inbound.MqttPahoMessageDrivenChannelAdapter;
import org.springframework.integration.mqtt.outbound.MqttPahoMessageHandler;
import org.springframework.integration.mqtt.support.DefaultPahoMessageConverter;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * Configurion for registered handlers for mqtt.
 */
@Configuration
@EnableIntegration
public class MqttIntegration {

    /**
     * Milliseconds the inbound adapter waits for broker actions such as subscribing to complete.
     */
    private static final int COMPLETION_TIMEOUT = 5000;

    private MqttPahoClientFactory clientFactory;

    @Autowired
    private MqttTopicConfig topicConfig;
    @Value("${torrolia.mqtt.client.id}")
    private String clientId;
    @Value("${torrolia.store.id}/${torrolia.workstation.id}/peripheral/")
    private String requestTopicPrefix;
    /**
     * A comma-separated property value is split into one entry per service; an empty list yields
     * no subscriptions.
     */
    @Value("${torrolia.mqtt.message.service}")
    private String[] peripheralServices;

    @Autowired
    public MqttIntegration(MqttPahoClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    // Inbound
    @Bean
    public MessageChannel mqttInputChannel() {
        // A DirectChannel runs the router on the thread that delivers the message.
        return new DirectChannel();
    }

    @Bean
    public MessageProducer messageInbound() {
        // Topics are fixed when this bean is built, so tenant and country must already be set in
        // MqttTopicConfig by then, or every topic begins with "null/null/".
        String[] topics = new String[peripheralServices.length];

        for (int i = 0; i < peripheralServices.length; i++) {
            // The trailing "+" matches exactly one level, the action: base "t1/se/", store S1,
            // workstation W1 and service "scanner" give "t1/se/S1/W1/peripheral/scanner/+".
            topics[i] = topicConfig.getBaseTopic() + requestTopicPrefix + peripheralServices[i] + "/+";
        }

        MqttPahoMessageDrivenChannelAdapter adapter = new MqttPahoMessageDrivenChannelAdapter(
            clientId + UUID.randomUUID(), clientFactory, topics);
        adapter.setCompletionTimeout(COMPLETION_TIMEOUT);
        adapter.setConverter(new DefaultPahoMessageConverter());
        // A single QoS value applies to every subscribed topic.
        adapter.setQos(new int[] {0});
        adapter.setOutputChannel(mqttInputChannel());
        return adapter;
    }

    // Consumer
    @Bean
    @ServiceActivator(inputChannel = "mqttInputChannel")
    public MessageHandler messageHandler() {
        return new IncomingMessageRouter();
    }

    // Outbound
    @Bean
    public MessageChannel mqttOutboundChannel() {
        return new DirectChannel();
    }

    @Bean
    @ServiceActivator(inputChannel = "mqttOutboundChannel")
    public MessageHandler mqttOutbound() {
        MqttPahoMessageHandler messageHandler = new MqttPahoMessageHandler(clientId + UUID.randomUUID().toString(),
            clientFactory);
        // Synchronous mode makes a gateway call block until the publish completes, so failures
        // reach the caller as exceptions.
        messageHandler.setAsync(false);
        return messageHandler;
    }

    // Gateway
    @Component
    @MessagingGateway(defaultRequestChannel = "mqttOutboundChannel")
    public interface MqttGateway {
        void sendToMqtt(String payload);

        void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic, String payload);

        void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic, @Header(MqttHeaders.QOS) int qos, String payload);

        /**
         * The header parameters become the MQTT topic, QoS and retained flag of the outgoing
         * message; the last argument is the payload.
         */
        void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic, @Header(MqttHeaders.RETAINED) boolean retained,
            String payload);
    }
}
