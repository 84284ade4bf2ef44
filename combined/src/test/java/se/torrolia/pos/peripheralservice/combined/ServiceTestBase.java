package se.torrolia.pos.peripheralservice.combined;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Runs the whole program with the shipped mock devices against the broker on 127.0.0.1:1883. OCMS
 * is unreachable, so the configured tenant and country are used. Test classes that extend this
 * share one application context.
 */
@SpringBootTest(properties = {"torrolia.workstation.id=test", "torrolia.localdb.path=target/io-test",
    "torrolia.ocms.url=http://localhost:1/token", "torrolia.ocms.reg.url=http://localhost:1/registration",
    "torrolia.heartbeat.interval.ms=500"})
abstract class ServiceTestBase {

    // These must match the base topic, store and workstation id the application builds. The
    // workstation "test" comes from the properties above.
    protected static final String REQUEST_TOPIC = "torrolia/se/store1/test/peripheral/";
    protected static final String REPLY_TOPIC = "torrolia/se/store1/test/txengine/";

    protected BrokerTestClient broker;

    @BeforeEach
    void connect() throws Exception {
        // Each test gets a fresh subscription, closed after it, so one test does not read another
        // test's replies.
        broker = new BrokerTestClient(REPLY_TOPIC + "#");
    }

    @AfterEach
    void disconnect() throws Exception {
        broker.close();
    }

    /**
     * Sends a request with the given payload properties (key, value, key, value...) and returns
     * the reply.
     */
    protected RemoteMessage request(String type, String action, String... properties) throws Exception {
        return request(type, action, message(properties));
    }

    // The topic is REQUEST_TOPIC + type + "/" + action, one level below each service's "/+"
    // subscription.
    protected RemoteMessage request(String type, String action, RemoteMessage request) throws Exception {
        return broker.request(REQUEST_TOPIC + type + "/" + action, request);
    }

    // Properties are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
    // last key.
    protected static RemoteMessage message(String... properties) {
        RemoteMessage message = RemoteMessageBuilder.createRemoteMessage();
        for (int i = 0; i < properties.length; i += 2) {
            message.addPayloadProperty(properties[i], properties[i + 1]);
        }
        return message;
    }

    // Status codes are compared by their string value, the form that replies carry.
    protected static String code(RemoteMessage.StatusCode statusCode) {
        return statusCode.getStringValue();
    }
}
