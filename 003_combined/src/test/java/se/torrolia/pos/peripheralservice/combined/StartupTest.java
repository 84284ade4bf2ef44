package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * The program starts against the broker (OCMS unreachable, so the configured tenant and country are
 * used) and answers a request on the reply topic with the request's CorrelationId.
 */
@SpringBootTest(properties = {"torrolia.workstation.id=startup", "torrolia.localdb.path=target/io-startup",
    "torrolia.ocms.url=http://localhost:1/token", "torrolia.ocms.reg.url=http://localhost:1/registration"})
class StartupTest {

    @Test
    void answersPeripheralInfoOnTheReplyTopic() throws Exception {
        try (BrokerTestClient broker = new BrokerTestClient("torrolia/se/store1/startup/txengine/#")) {
            RemoteMessage request = RemoteMessageBuilder.createRemoteMessage();
            RemoteMessage reply = broker.request("torrolia/se/store1/startup/peripheral/cashdrawer/peripheralInfo",
                    request);
            assertEquals(request.getHeaderProperty("CorrelationId"), reply.getHeaderProperty("CorrelationId"));
            assertEquals(RemoteMessage.StatusCode.OK.getStringValue(), reply.getStatusCode());
        }
    }
}
