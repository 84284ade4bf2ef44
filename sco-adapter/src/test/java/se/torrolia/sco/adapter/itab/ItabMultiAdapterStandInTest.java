package se.torrolia.sco.adapter.itab;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import se.torrolia.attendant.spi.event.KnownAgeResponseEvent;
import se.torrolia.attendant.spi.event.RemoteResumeEvent;
import se.torrolia.attendant.spi.event.RemoteWeightAcceptEvent;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.events.AgeVerificationEvent;
import se.torrolia.pos.sco.adapter.type.CalibratedEvent;
import se.torrolia.pos.sco.adapter.type.ItemLearnedEvent;
import se.torrolia.sco.spi.ItemValidationState;
import se.torrolia.sco.spi.event.AbuseEvent;
import se.torrolia.sco.spi.event.AutoResumeEvent;
import se.torrolia.sco.spi.event.BlockedEvent;
import se.torrolia.sco.spi.event.BusyStartEvent;
import se.torrolia.sco.spi.event.BusyStopEvent;
import se.torrolia.sco.spi.event.ItemIdentificationCancelledEvent;
import se.torrolia.sco.spi.event.ItemIdentificationEvent;
import se.torrolia.sco.spi.event.ItemIdentificationStoppedEvent;
import se.torrolia.sco.spi.event.ItemValidationEvent;
import se.torrolia.sco.spi.event.ManualItemSelectionEvent;
import se.torrolia.sco.spi.event.ManualWeightItemConfirmationEvent;
import se.torrolia.sco.spi.event.UnexpectedItemWeightEvent;
import se.torrolia.sco.spi.exception.SelfCheckoutCommunicationException;
import se.torrolia.sco.spi.exception.SelfCheckoutCustomerCausedException;
import se.torrolia.sco.spi.exception.SelfCheckoutIllegalStateException;
import se.torrolia.sco.spi.exception.SelfCheckoutOccupiedException;
import se.torrolia.sco.spi.exception.SelfCheckoutPendingAbuseException;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.Item;
import se.torrolia.sco.spi.type.PosState;
import se.torrolia.sco.spi.type.SelfCheckoutStatus.StatusType;
import se.torrolia.sco.spi.type.Weight;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * The adapter's jobs as a POS runs them through ItabMultiAdapter, against the ITAB unit stand-in.
 */
class ItabMultiAdapterStandInTest extends StandInTestBase {

    /**
     * MILK has no weight, so validating it sends none.
     */
    private static final Item MILK = new Item("7310865004703", "Milk", WeightValidationRule.NORMAL, null, 1, null, false);
    /**
     * APPLES carries 0.742, which the unit later receives as the weight parameter "742", the value
     * times 1000.
     */
    private static final Item APPLES = new Item("2000000012345", "Apples", WeightValidationRule.NORMAL, null, 1,
            new Weight(new BigDecimal("0.742")), false);

    @Test
    void opensWithSetUpAndStateResetClosesAndReconnects() throws Exception {
        // The unit is left open, in abuse and in cashier mode before the adapter connects, so
        // opening has to reset all three.
        unit.setState("OPEN");
        unit.setState("ABUSE");
        unit.setMode("CASHIER");
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings()));
        // After the three set-up messages, the unit's session is not closed, so the adapter
        // resumes, ends cashier mode, reads the state again, then pays and ends the session,
        // leaving CLOSED and SCO.
        assertEquals(List.of("Set highest api version", "Set serial port mf", "Set ean country", "Get session state",
                "Resume", "Cashier end", "Get session state", "Pay session", "End session"), unit.getReceivedTypes());
        assertEquals(Map.of("api_version", "4.0"), unit.getParameters("Set highest api version"));
        assertEquals(Map.of("scale_port", "COM1"), unit.getParameters("Set serial port mf"));
        assertEquals(Map.of("country_code", "SE"), unit.getParameters("Set ean country"));
        assertEquals("CLOSED", unit.getState());
        assertEquals("SCO", unit.getMode());

        adapter.onSelfCheckoutClosed();
        assertFalse(adapter.getScoApi().isConnected());
        adapter.reconnect();
        assertTrue(adapter.getScoApi().isOpen());
        // Reconnecting to the already reset unit adds four messages to the nine of the first open,
        // giving 13.
        assertEquals(13, unit.getReceivedTypes().size());

        // From application.properties, where a JVM system property of the same name wins.
        System.setProperty("port", String.valueOf(unit.getPort()));
        try {
            ItabMultiAdapter shipped = open(new ItabMultiAdapter());
            assertTrue(shipped.getScoApi().isOpen());
            assertEquals(17, unit.getReceivedTypes().size());
        } finally {
            // Clearing the property in finally keeps it from reaching later tests in the same JVM.
            System.clearProperty("port");
        }

        // The unit refuses to leave cashier mode, then goes to learning while the state is reset: that mode is
        // ended instead.
        unit.setMode("CASHIER");
        // From here the unit refuses every Cashier end, so the reset cannot finish by itself.
        unit.setRefused("Cashier end");
        // The current count is the baseline for waiting until the adapter has sent Cashier end
        // twice more, so at least one refusal has been retried.
        int cashierEnds = Collections.frequency(unit.getReceivedTypes(), "Cashier end");
        ItabMultiAdapter changing = new ItabMultiAdapter(settings());
        // Opening blocks while the refusals go on, so it runs on its own thread. A failed
        // assertDoesNotThrow there does not fail the test, so isOpen is checked afterwards.
        Thread opening = new Thread(() -> assertDoesNotThrow(() -> open(changing)));
        opening.start();
        // Polls for up to 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && Collections.frequency(unit.getReceivedTypes(), "Cashier end") < cashierEnds + 2; i++) {
            Thread.sleep(10);
        }
        // Changing the mode to learning mid-reset, with open then expected to end that mode and
        // reach SCO.
        unit.setMode("LEARNING");
        // The join is bounded so a stuck open cannot hang the test.
        opening.join(5000);
        assertTrue(changing.getScoApi().isOpen());
        assertEquals("SCO", unit.getMode());
    }

    @Test
    void runsReceiptSession() throws Exception {
        // Each PosState maps to a unit state: TENDER to PAY, MID_ORDER back to OPEN, IDLE to
        // CLOSED.
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings()));
        adapter.posEvents().startReceipt("R1");
        assertEquals("OPEN", unit.getState());
        assertEquals(Map.of("receipt_id", "R1"), unit.getParameters("Start session"));
        // isFree follows the unit's occupied flag.
        unit.setOccupied(true);
        assertFalse(adapter.isFree());

        adapter.posEvents().requestPosStateChange(PosState.TENDER);
        assertEquals("PAY", unit.getState());
        adapter.posEvents().requestPosStateChange(PosState.MID_ORDER);
        assertEquals("OPEN", unit.getState());
        adapter.posEvents().requestPosStateChange(PosState.TENDER);
        adapter.posEvents().requestPosStateChange(PosState.IDLE);
        assertEquals("CLOSED", unit.getState());
        unit.setOccupied(false);
        assertTrue(adapter.isFree());
        adapter.posEvents().startReceipt("R1b");
        // Ending the session directly on the ScoApi closes it just as going idle does.
        adapter.getScoApi().endSession(false);
        assertEquals("CLOSED", unit.getState());
        assertEquals(StatusType.NORMAL, adapter.administration().getSelfCheckoutStatus().getStatusType());

        // A status with system_blocked true gives a BlockedEvent and moves the status from NORMAL
        // to BLOCKED.
        unit.sendEvent("System status", "status_id", "7", "status_details", "scale:blocked", "system_blocked", "true");
        assertInstanceOf(BlockedEvent.class, nextEvent());
        assertEquals(StatusType.BLOCKED, adapter.administration().getSelfCheckoutStatus().getStatusType());

        // An Error with error_id INC arrives as an AbuseEvent. Resuming afterwards leaves the unit
        // CLOSED, as no receipt is open.
        unit.sendEvent("Error", "error_id", "INC");
        assertInstanceOf(AbuseEvent.class, nextEvent());
        adapter.resume();
        assertEquals("CLOSED", unit.getState());
    }

    @Test
    void validatesAcceptsAndCancelsItems() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings()));
        adapter.posEvents().startReceipt("R2");
        adapter.itemValidator().validateItem(MILK);
        // The unit answers validation with an event, which carries the OK result and the item's
        // barcode.
        ItemValidationEvent handled = (ItemValidationEvent) nextEvent();
        assertEquals(ItemValidationEvent.Result.OK, handled.getResult());
        assertEquals(MILK.getBarcode(), handled.getBarcode().getData());

        // Accepting sends Valid article with the weight in grams and accept true, and the unit
        // again answers with a validation event.
        adapter.itemValidator().acceptItem(APPLES);
        assertEquals("742", unit.getParameters("Valid article").get("weight"));
        assertEquals("true", unit.getParameters("Valid article").get("accept"));
        assertInstanceOf(ItemValidationEvent.class, nextEvent());
        adapter.itemValidator().cancelItemValidation(new Barcode(APPLES.getBarcode()));
        assertEquals(Map.of("article_barcode", APPLES.getBarcode()), unit.getParameters("Cancel valid article"));

        // Disabling validation puts the unit in cashier mode, and enabling it returns to SCO.
        adapter.itemValidator().setItemValidationState(ItemValidationState.DISABLED);
        assertEquals("CASHIER", unit.getMode());
        assertTrue(adapter.itemValidator().isInCashierMode());
        adapter.itemValidator().setItemValidationState(ItemValidationState.ENABLED);
        assertEquals("SCO", unit.getMode());

        // Only TwinFlow (validation on) and EasyFlow (validation off) tell the unit about a non-barcoded item.
        adapter.posEvents().enterNonBarcodedState();
        ItabMultiAdapter twinFlow = open(new ItabMultiAdapter(settings("scoModel", "TWINFLOW")));
        twinFlow.posEvents().enterNonBarcodedState();
        twinFlow.posEvents().abortNonBarcodedState();
        List<String> received = unit.getReceivedTypes();
        assertEquals(List.of("Non barcoded", "Abort non barcoded"), received.subList(received.size() - 2, received.size()));
        assertEquals(1, received.stream().filter("Non barcoded"::equals).count());
    }

    @Test
    void passesEachUnitEventToTheHost() throws Exception {
        // The callbacks are run by hand because the attendant side must also be created and
        // opened, with both listeners feeding the same queue.
        ItabMultiAdapter adapter = new ItabMultiAdapter(settings());
        adapter.onSelfCheckoutCreated();
        adapter.onAttendantCreated(Map.of());
        adapter.onSelfCheckoutAllAdaptersCreated();
        adapter.onSelfCheckoutOpened(events::add);
        adapter.onAttendantOpened(events::add);
        // Each row gives the unit event type, the host event class expected, then name and value
        // pairs. A null type sends nothing and only reads the next event: "Remote age accepted"
        // gives an AgeVerificationEvent and then a KnownAgeResponseEvent. A null class expects no
        // event; "Arm moved" only sets the end-of-order message.
        Object[][] cases = {
            {"Article handled", ItemValidationEvent.class, "article_barcode", "1"},
            {"Article not handled timeout", ItemValidationEvent.class, "article_barcode", "1"},
            {"Article reminder", ItemValidationEvent.class, "article_barcode", "1"},
            {"Abuse alert", AbuseEvent.class, "abuse_type", "INC"},
            {"Auto resume", AutoResumeEvent.class},
            {"Error", AbuseEvent.class, "error_id", "OVERLOAD"},
            {"Remote resume", RemoteResumeEvent.class, "operator_id", "4"},
            {"System status", BlockedEvent.class, "status_id", "1", "status_details", "belt:jam", "system_blocked", "true"},
            {"Remote age accepted", AgeVerificationEvent.class, "operator_id", "4", "age_level", "18",
                "verification_type", "ID"},
            {null, KnownAgeResponseEvent.class},
            {"Age not accepted", AgeVerificationEvent.class},
            {"Remote accept weight", RemoteWeightAcceptEvent.class, "operator_id", "4", "article_barcode", "1",
                "weight_accepted", "OK"},
            {"Arm moved", null},
            {"Article Identified", ItemIdentificationEvent.class, "article_barcode", "1", "count", "2"},
            {"Manual selection needed", ManualItemSelectionEvent.class, "selection_type", "CUSTOMER",
                "url_video_stream", "rtsp://unit/1", "article_info", "<article_barcode>1</article_barcode><count>1</count>"},
            {"Manual weight price confirmation", ManualWeightItemConfirmationEvent.class, "article_barcode", "1"},
            {"Attendant weight verification", UnexpectedItemWeightEvent.class, "article_barcode", "1", "weight", "510",
                "stored_weight", "480"},
            {"Tunnel processing paused", ItemIdentificationStoppedEvent.class},
            {"Article canceled", ItemIdentificationCancelledEvent.class},
            {"Learned", ItemLearnedEvent.class, "result", "OK", "article_barcode", "1", "weight", "500"},
            {"Calibrated", CalibratedEvent.class, "result", "OK", "angle", "1.5"},
            {"Auto calibrating", BusyStartEvent.class},
            {"Auto calibrating done", BusyStopEvent.class},
            {"SCO initiation start", BusyStartEvent.class},
            {"SCO initiation end", BusyStopEvent.class}};
        for (Object[] c : cases) {
            if (c[0] != null) {
                // The parameters are the row without its first two cells, e.g. 4 for the "Remote
                // resume" row.
                String[] parameters = new String[c.length - 2];
                System.arraycopy(c, 2, parameters, 0, parameters.length);
                unit.sendEvent((String) c[0], parameters);
            }
            if (c[1] != null) {
                // The event type labels the failure message, so a failing row is named.
                assertInstanceOf((Class<?>) c[1], nextEvent(), String.valueOf(c[0]));
            }
        }
        assertEquals("itab.endoforder.beltarmmoved", adapter.getEndOfOrderMessage().get().toString());
        // An empty queue shows no case produced more events than its row expects.
        assertTrue(events.isEmpty());
        adapter.onAttendantClosed();
    }

    @Test
    void refusalsAndSilenceReachTheHostAsTheirExceptions() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings()));
        // With the unit in abuse, both starting a receipt and tendering fail as pending abuse.
        unit.setState("ABUSE");
        assertThrows(SelfCheckoutPendingAbuseException.class, () -> adapter.posEvents().startReceipt("R3"));
        assertThrows(SelfCheckoutPendingAbuseException.class,
                () -> adapter.posEvents().requestPosStateChange(PosState.TENDER));
        adapter.resume();

        // A non-zero weight of 350 blocks the start with the tray weight message key.
        unit.setWeights(350, 0);
        SelfCheckoutCustomerCausedException weight = assertThrows(SelfCheckoutCustomerCausedException.class,
                () -> adapter.posEvents().startReceipt("R3"));
        assertEquals("itab.message.weightnotzerowhenstarting.tray", weight.getKey().toString());
        unit.setWeights(0, 0);
        unit.setOccupied(true);
        assertThrows(SelfCheckoutOccupiedException.class, () -> adapter.posEvents().startReceipt("R3"));
        unit.setOccupied(false);
        // A blocked system makes the start fail with a different customer-caused key.
        unit.setSystemBlocked(true);
        SelfCheckoutCustomerCausedException unknown = assertThrows(SelfCheckoutCustomerCausedException.class,
                () -> adapter.posEvents().startReceipt("R3"));
        assertEquals("itab.message.unknownnakwhenstarting.mf", unknown.getKey().toString());
        unit.setSystemBlocked(false);

        adapter.posEvents().startReceipt("R3");
        // With a receipt already open, asking for MID_ORDER is refused as an illegal state.
        assertThrows(SelfCheckoutIllegalStateException.class,
                () -> adapter.posEvents().requestPosStateChange(PosState.MID_ORDER));
        unit.setReplying(false);
        // With replies off, getWeight ends with ScoTimeOutException once the 500 ms response
        // timeout from settings passes. The 5 s preemptive limit stops a hang from stalling the
        // suite.
        assertThrows(ScoTimeOutException.class,
                () -> assertTimeoutPreemptively(Duration.ofSeconds(5), () -> adapter.getScoApi().getWeight()));
        unit.setReplying(true);
        unit.setState("ERROR");
        // In ERROR state, validation fails as pending abuse, but accepting fails as an illegal
        // state.
        assertThrows(SelfCheckoutPendingAbuseException.class, () -> adapter.itemValidator().validateItem(MILK));
        assertThrows(SelfCheckoutIllegalStateException.class, () -> adapter.itemValidator().acceptItem(MILK));

        unit.setResponding(false);
        // With the unit not responding, resume fails as a communication error, and the status
        // turns to COMMUNICATION_ERROR.
        assertThrows(SelfCheckoutCommunicationException.class, adapter::resume);
        assertEquals(StatusType.COMMUNICATION_ERROR,
                adapter.administration().getSelfCheckoutStatus().getStatusType());
    }

    private Object nextEvent() throws InterruptedException {
        // The poll returns null after 5 seconds without an event, so an assertion on it fails
        // instead of blocking.
        return events.poll(5, TimeUnit.SECONDS);
    }
}
