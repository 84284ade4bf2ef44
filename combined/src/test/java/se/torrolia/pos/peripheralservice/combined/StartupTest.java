package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * The program starts against the broker and answers a request on the reply topic with the
 * request's CorrelationId.
 */
class StartupTest extends ServiceTestBase {

    @Test
    void answersPeripheralInfoOnTheReplyTopic() throws Exception {
        // Made by the builder, so it has a CorrelationId header for the reply to carry back.
        RemoteMessage request = RemoteMessageBuilder.createRemoteMessage();
        RemoteMessage reply = request("cashdrawer", "peripheralInfo", request);
        assertEquals(request.getHeaderProperty("CorrelationId"), reply.getHeaderProperty("CorrelationId"));
        assertEquals(code(RemoteMessage.StatusCode.OK), reply.getStatusCode());
    }
}
