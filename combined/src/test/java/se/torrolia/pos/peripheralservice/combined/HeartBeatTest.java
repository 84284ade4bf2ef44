/*
 * Waits on the reply topics for one heartbeat from each of the cashdrawer and printer types, each
 * with OK status and the mock's LogicalName; ServiceTestBase sets a 500 ms interval, well inside
 * the 20-second wait of next.
 */
package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * The scheduled heartbeat publishes one message per peripheral type.
 */
class HeartBeatTest extends ServiceTestBase {

    @Test
    void eachPeripheralTypeSendsHeartbeats() throws Exception {
        for (String type : new String[] {"cashdrawer", "printer"}) {
            RemoteMessage heartbeat = broker.next(REPLY_TOPIC + type + "/heartbeat");
            assertEquals(code(RemoteMessage.StatusCode.OK), heartbeat.getStatusCode());
            assertEquals("logicalName", heartbeat.getPayloadProperty("LogicalName"));
        }
    }
}
