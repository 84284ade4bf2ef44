package se.torrolia.pos.peripheralservice.combined;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Test client on the broker of 127.0.0.1:1883: publishes requests as the transaction engine does
 * and collects what the service publishes under a topic filter.
 */
public class BrokerTestClient implements AutoCloseable {

    private final MqttClient client;
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    public BrokerTestClient(String topicFilter) throws MqttException {
        // Each client gets a random id because an MQTT broker drops an existing connection when
        // another client connects with the same id.
        client = new MqttClient("tcp://127.0.0.1:1883", "test-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        // Subscribing in the constructor means replies are queued before any request is published.
        // The callback runs on the client's own thread, hence the blocking queue.
        client.subscribe(topicFilter, 1, (topic, message) -> received
                .add(new String[] {topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
    }

    /**
     * Publishes a request carrying a new CorrelationId and returns the reply that carries it.
     */
    public RemoteMessage request(String topic, RemoteMessage request) throws Exception {
        String correlationId = UUID.randomUUID().toString();
        request.addHeaderProperty("CorrelationId", correlationId);
        return request(topic, RemoteMessageBuilder.toJson(request), correlationId);
    }

    /**
     * Publishes a raw payload and returns the first reply that carries the given CorrelationId.
     */
    public RemoteMessage request(String topic, String payload, String correlationId) throws Exception {
        publish(topic, payload);
        // One 20 s deadline covers all polls together, not each poll.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String[] message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Messages with a different CorrelationId, or none, are taken off the queue and
            // dropped, so a later next call will not see them.
            if (message != null) {
                RemoteMessage reply = RemoteMessageBuilder.toMessage(message[1]);
                if (correlationId.equals(reply.getHeaderProperty("CorrelationId"))) {
                    return reply;
                }
            }
        }
        throw new AssertionError("No reply on " + topic);
    }

    public void publish(String topic, String payload) throws MqttException {
        // QoS 1 and not retained, so a later subscriber gets no stale request.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /**
     * Returns the next message published on the given topic, skipping others.
     */
    public RemoteMessage next(String topic) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String[] message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (message != null && message[0].equals(topic)) {
                return RemoteMessageBuilder.toMessage(message[1]);
            }
        }
        throw new AssertionError("Nothing published on " + topic);
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
