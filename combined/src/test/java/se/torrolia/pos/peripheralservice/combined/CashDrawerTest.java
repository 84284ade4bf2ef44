/*
 * Drives the cash drawer actions through the broker against the mock drawer and checks the reply
 * fields: device info, capability, the open and close variants, the last close time, and the error
 * replies for a bad timeout, an expired timeout and unparsable JSON. Each call goes through
 * ServiceTestBase.request, which adds a fresh CorrelationId and waits for the matching reply under
 * the txengine topics. One test skips the broker and builds a status reporter over a JavaPOS
 * CashDrawer.
 */
package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import jpos.CashDrawer;
import jpos.JposException;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerStatusReporter;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerFactory;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage.StatusCode;

/**
 * Each cash drawer action through the broker, against the shipped mock drawer.
 */
class CashDrawerTest extends ServiceTestBase {

    /**
     * Properties come as key, value pairs; an odd count throws an index error inside message().
     */
    private RemoteMessage drawer(String action, String... properties) throws Exception {
        return request("cashdrawer", action, properties);
    }

    @Test
    void peripheralInfoGivesTheSixDeviceFields() throws Exception {
        RemoteMessage reply = drawer("peripheralInfo");
        assertEquals(code(StatusCode.OK), reply.getStatusCode());
        // Exactly six payload properties are expected, so adding or removing a device field in the
        // reply breaks this count.
        assertEquals(6, reply.getPayload().getProperties().size());
        assertEquals("0", reply.getPayloadProperty("DeviceServiceVersion"));
    }

    @Test
    void getCapStatus() throws Exception {
        assertEquals("true", drawer("getCapStatus").getPayloadProperty("CapStatus"));
    }

    @Test
    void openThenIsOpenThenCloseWithDelay() throws Exception {
        assertEquals("OPEN", drawer("open").getPayloadProperty("Status"));
        assertEquals("true", drawer("isOpen").getPayloadProperty("IsOpen"));
        // useDelay is passed as the text "true" because every payload property is a string.
        assertEquals("CLOSED", drawer("close", "useDelay", "true").getPayloadProperty("Status"));
        assertEquals("false", drawer("isOpen").getPayloadProperty("IsOpen"));
    }

    @Test
    void openAndCloseWithTimeout() throws Exception {
        RemoteMessage opened = drawer("openWithTimeout", "timeout", "5000");
        assertEquals("OPEN", opened.getPayloadProperty("Status"));
        // The test expects the mock to report LastOpenedTime as "0" after openWithTimeout.
        assertEquals("0", opened.getPayloadProperty("LastOpenedTime"));
        assertEquals("CLOSED", drawer("closeWithTimeout", "timeout", "5000").getPayloadProperty("Status"));
    }

    @Test
    void openAndCloseWaitsForTheClose() throws Exception {
        assertEquals("CLOSED", drawer("openAndClose").getPayloadProperty("Status"));
    }

    @Test
    void lastDrawerCloseTimeIsAnIsoLocalDateTime() throws Exception {
        drawer("close");
        String time = drawer("getLastDrawerCloseTime").getPayloadProperty("LastOpenedTime");
        // Parsing fails unless the value is an ISO local date-time; the one-minute window ties it
        // to the close just sent rather than an older value.
        assertTrue(LocalDateTime.parse(time).isAfter(LocalDateTime.now().minusMinutes(1)), time);
    }

    @Test
    void statusReportingReadsTheJavaPosDrawer() {
        CashDrawerConfiguration config = new CashDrawerConfiguration().setUseStatusReporting(true);
        CashDrawerStatusReporter reporter = new CashDrawerFactory().buildStatusReporter(new CashDrawer(), config);
        // A JavaPOS drawer that was never opened refuses the read, where fixed values would answer.
        assertThrows(JposException.class, reporter::getCapStatus);
    }

    @Test
    void errorReplies() throws Exception {
        // "soon" cannot be read as a number, so the reply is BAD_ARGUMENT rather than a timeout.
        assertEquals(code(StatusCode.BAD_ARGUMENT), drawer("openWithTimeout", "timeout", "soon").getStatusCode());

        // With a 1 ms limit the test expects the wait to end in a TimeoutException, reported as
        // UNKNOWN_ERROR with the exception named in the status message.
        RemoteMessage timedOut = drawer("openWithTimeout", "timeout", "1");
        assertEquals(code(StatusCode.UNKNOWN_ERROR), timedOut.getStatusCode());
        assertTrue(timedOut.getStatusMessage().contains("TimeoutException"), timedOut.getStatusMessage());

        // The raw text carries no CorrelationId, so the wait matches a reply whose CorrelationId
        // header equals the empty string passed here.
        RemoteMessage unparsable = broker.request(REQUEST_TOPIC + "cashdrawer/open", "{not json", "");
        assertEquals(code(StatusCode.UNKNOWN_ERROR), unparsable.getStatusCode());
    }
}
