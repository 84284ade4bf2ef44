/*
 * Drives ItabMultiAdapter through its POS-facing interfaces and checks both sides of each
 * exchange: the message types and parameters the unit records, and the events the adapter puts on
 * the events queue. A test builds an adapter from settings given as key and value pairs. It then
 * either opens the adapter or runs the attendant and notifier lifecycle callbacks directly. It
 * reads what reached the unit through receivedSince and last, and takes events one at a time, in
 * order, through next. Several tests end by asserting that the queue is empty, so any extra event
 * fails them.
 */
package se.torrolia.sco.adapter.itab;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.torrolia.sco.spi.ItemValidationState.DISABLED;
import static se.torrolia.sco.spi.ItemValidationState.ENABLED;
import static se.torrolia.sco.spi.type.WeightValidationRule.NORMAL;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.env.MockEnvironment;

import se.torrolia.attendant.spi.AttendantNotifier.Level;
import se.torrolia.attendant.spi.AttendantNotifier.NotificationType;
import se.torrolia.attendant.spi.event.AbortAgeVerificationRequestEvent;
import se.torrolia.attendant.spi.event.AbortAssistanceRequestEvent;
import se.torrolia.attendant.spi.event.KnownAgeResponseEvent;
import se.torrolia.attendant.spi.event.PeripheralStatusRequestEvent;
import se.torrolia.attendant.spi.event.PeripheralStatusRequestEvent.PeripheralStateType;
import se.torrolia.attendant.spi.event.RemoteResumeEvent;
import se.torrolia.attendant.spi.event.RemoteWeightAcceptEvent;
import se.torrolia.attendant.spi.event.RequestAssistanceEvent;
import se.torrolia.attendant.spi.event.StateChangeEvent;
import se.torrolia.attendant.spi.event.StateChangeEvent.State;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.pos.sco.adapter.type.Calibrated;
import se.torrolia.pos.sco.adapter.type.CalibratedEvent;
import se.torrolia.pos.sco.adapter.type.ItemLearned;
import se.torrolia.pos.sco.adapter.type.ItemLearnedEvent;
import se.torrolia.pos.sco.adapter.type.TunnelProcessing;
import se.torrolia.sco.lighttower.BlinkType;
import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;
import se.torrolia.sco.spi.ItemIdentifier;
import se.torrolia.sco.spi.ItemValidator;
import se.torrolia.sco.spi.admin.AdminCommand;
import se.torrolia.sco.spi.event.AutoResumeEvent;
import se.torrolia.sco.spi.event.ItemIdentificationCancelledEvent;
import se.torrolia.sco.spi.event.ItemIdentificationEvent;
import se.torrolia.sco.spi.event.ItemIdentificationStoppedEvent;
import se.torrolia.sco.spi.event.ItemRemovalEvent;
import se.torrolia.sco.spi.event.ManualItemSelectionEvent;
import se.torrolia.sco.spi.event.ManualWeightItemConfirmationEvent;
import se.torrolia.sco.spi.event.UnexpectedItemWeightEvent;
import se.torrolia.sco.spi.exception.SelfCheckoutCommunicationException;
import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.exception.SelfCheckoutIllegalStateException;
import se.torrolia.sco.spi.exception.SelfCheckoutPendingAbuseException;
import se.torrolia.sco.spi.type.Barcode;

/**
 * Item removal, EasyFlow item identification, the admin API and commands, the attendant, the light tower and the
 * restart, as a POS runs them through ItabMultiAdapter against the ITAB unit stand-in.
 */
class ItabAdminAttendantStandInTest extends StandInTestBase {

    /**
     * MILK gets stored weights in several tests; APPLES never does, and that is what makes its
     * removal fail.
     */
    private static final String MILK = "7310865004703";
    private static final String APPLES = "2000000012345";

    @Test
    void removesItemsInCashierModeAndByTheWeightTheCustomerTakesAway() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings()));
        ItemValidator validator = adapter.itemValidator();
        adapter.posEvents().startReceipt("R1");
        // With validation disabled, the removal reaches the unit as a single Remove article that
        // carries only the barcode.
        validator.setItemValidationState(DISABLED);
        validator.removeItem(new Barcode(MILK), NORMAL);
        assertEquals(Map.of("article_barcode", MILK), unit.getParameters("Remove article"));
        validator.setItemValidationState(ENABLED);

        // Milk weighs 980 to 1020 g; the tray holds 1500 g. Each case: the scales after the customer's action,
        // the outcome, and the scales of a third call when the customer has to put things right first.
        unit.setStoredWeight(MILK, 980, 1020);
        // From 1500 g, a reading of 500 means 1000 g was taken away, which is inside 980 to 1020,
        // so the result is REMOVED without a key. A reading of 1200 means 300 g, outside the
        // range, so the result is WRONG_ACTION. A reading of 1500 means nothing left the tray, so
        // the result is TIMEOUT.
        Object[][] cases = {
            {500, ItemRemovalEvent.Result.REMOVED, null},
            {1200, ItemRemovalEvent.Result.WRONG_ACTION, "itab.removal.returnitem"},
            {1500, ItemRemovalEvent.Result.TIMEOUT, "itab.removal.noitemremoved"}};
        for (Object[] c : cases) {
            unit.setWeights(1500, 0);
            // Taking the list size first lets receivedSince see only this round's messages.
            int from = unit.getReceivedTypes().size();
            // The first call only starts the flow: it enters cashier mode and fetches the start
            // weight and the stored range. An AutoResumeEvent and an instruction event with the
            // reminder key then follow, in that order.
            validator.removeItem(new Barcode(MILK), NORMAL);
            assertEquals(List.of("Cashier enter", "Get weight", "Get stored article weight"), receivedSince(from));
            assertEquals("CASHIER", unit.getMode());
            next(AutoResumeEvent.class);
            assertRemoval(ItemRemovalEvent.Result.CONFIRM_REMOVAL_INSTRUCTION, "itab.removal.reminder");

            unit.setWeights((Integer) c[0], 0);
            // The second call reads the scales again and reports this case's outcome.
            validator.removeItem(new Barcode(MILK), NORMAL);
            assertRemoval((ItemRemovalEvent.Result) c[1], (String) c[2]);
            // After a wrong action the unit stays in cashier mode. The test restores 1500 g and
            // calls a third time, which raises another AutoResumeEvent before the flow ends.
            if (c[1] == ItemRemovalEvent.Result.WRONG_ACTION) {
                assertEquals("CASHIER", unit.getMode());
                unit.setWeights(1500, 0);
                validator.removeItem(new Barcode(MILK), NORMAL);
                next(AutoResumeEvent.class);
            }
            // Every case, whatever its outcome, closes with Cashier end and leaves the unit in SCO
            // mode.
            assertEquals("Cashier end", last());
            assertEquals("SCO", unit.getMode());
        }

        // Apples have no stored weight to match what the customer took away: the flow fails, and ends.
        unit.setWeights(1500, 0);
        validator.removeItem(new Barcode(APPLES), NORMAL);
        next(AutoResumeEvent.class);
        next(ItemRemovalEvent.class);
        unit.setWeights(500, 0);
        // The failure surfaces from the second call as a SelfCheckoutException. Even so, the unit
        // is back in SCO mode and the validator is out of cashier mode.
        assertThrows(SelfCheckoutException.class, () -> validator.removeItem(new Barcode(APPLES), NORMAL));
        assertEquals("SCO", unit.getMode());
        assertFalse(validator.isInCashierMode());
        // No ItemRemovalEvent accompanies the exception, so the caller learns of the failure only
        // through it.
        assertTrue(events.isEmpty());
    }

    @Test
    void identifiesItemsOnEasyFlowAndPassesTheHostsAnswers() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings("scoModel", "EASYFLOW")));
        assertTrue(adapter.hasItemIdentification());
        ItemIdentifier identifier = adapter.itemIdentifier();
        adapter.posEvents().startReceipt("R2");
        // The start is checked through the session state read back from the unit, whose tunnel
        // processing turns RUNNING.
        identifier.startItemIdentification();
        assertEquals(TunnelProcessing.RUNNING, adapter.getScoApi().getScoState().getTunnelProcessing());

        // A unit event takes a type followed by name and value pairs; the count text 2 arrives as
        // the integer 2.
        unit.sendEvent("Article Identified", "article_barcode", MILK, "count", "2");
        ItemIdentificationEvent identified = next(ItemIdentificationEvent.class);
        assertEquals(MILK, identified.getBarcode().getData());
        assertEquals(2, identified.getCount());

        // article_info may repeat, and each value is an XML fragment holding a barcode and a
        // count. The host sees APPLES, the second one sent, as its first selection.
        unit.sendEvent("Manual selection needed", "selection_type", "ATTENDANT", "url_video_stream", "rtsp://unit/1",
                "article_info", "<article_barcode>" + MILK + "</article_barcode><count>1</count>",
                "article_info", "<article_barcode>" + APPLES + "</article_barcode><count>3</count>");
        ManualItemSelectionEvent selection = next(ManualItemSelectionEvent.class);
        assertEquals("rtsp://unit/1", selection.getInfo().getUrl());
        assertEquals(APPLES, selection.getInfo().getSelections().get(0).getBarcode().getData());
        // The host's choice goes back to the unit as Article selected with the count as text, and
        // aborting sends Abort.
        identifier.manualItemSelectionResponse(new Barcode(APPLES), 3);
        assertEquals(Map.of("article_barcode", APPLES, "count", "3"), unit.getParameters("Article selected"));
        identifier.manualItemSelectionAbort();
        assertEquals("Abort", last());

        unit.sendEvent("Manual weight price confirmation", "article_barcode", APPLES, "url_video_stream",
                "rtsp://unit/1", "thumbnail", "apples.jpg");
        assertEquals("apples.jpg", next(ManualWeightItemConfirmationEvent.class).getThumbnailUrl());
        identifier.manualWeightItemConfirmationResponse(new Barcode(APPLES));
        // The confirmation carries a count of 1 even though the host gives only the barcode.
        assertEquals(Map.of("article_barcode", APPLES, "count", "1"),
                unit.getParameters("Weight priced article confirmed"));
        identifier.manualWeightItemConfirmationReject();
        assertEquals("Abort", last());

        unit.sendEvent("Attendant weight verification", "article_barcode", MILK, "weight", "1310", "stored_weight",
                "1000");
        UnexpectedItemWeightEvent weight = next(UnexpectedItemWeightEvent.class);
        // Gram values become kilograms with three decimals: 1310 becomes 1.310 and 1000 becomes
        // 1.000. BigDecimal equality also compares scale, so 1.31 would not match.
        assertEquals(new BigDecimal("1.310"), weight.getActualWeight().getAmount());
        assertEquals(new BigDecimal("1.000"), weight.getStoredWeight().getAmount());
        // Accepting and ignoring map to different messages: Attendant weight accepted and Abort.
        identifier.unexpectedItemWeightAccept();
        assertEquals("Attendant weight accepted", last());
        identifier.unexpectedItemWeightIgnore();
        assertEquals("Abort", last());

        unit.sendEvent("Article canceled");
        next(ItemIdentificationCancelledEvent.class);
        identifier.invalidItemIdentification(new Barcode(MILK));
        assertEquals(Map.of("article_barcode", MILK), unit.getParameters("Invalid article"));
        // Stopping with true asks the unit to clear the tunnel, and the adapter then reports
        // ItemIdentificationStoppedEvent.
        identifier.stopItemIdentification(true);
        assertEquals(Map.of("clear_tunnel", "true"), unit.getParameters("Pause tunnel processing"));
        next(ItemIdentificationStoppedEvent.class);
        assertTrue(events.isEmpty());
    }

    @Test
    void learnsCalibratesAndPausesTheInfeedBelt() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings("scoModel", "EASYFLOW")));
        int from = unit.getReceivedTypes().size();
        // Learning puts the unit into LEARNING mode until learningEnd returns it to SCO.
        adapter.learningEnter(new Barcode(MILK), 3);
        assertEquals(Map.of("article_barcode", MILK, "count", "3"), unit.getParameters("Learning enter"));
        assertEquals("LEARNING", unit.getMode());
        // OK and NOK become booleans, so nir OK reads as true and vis NOK as false, and the weight
        // of 1012 g becomes 1.012 kg.
        unit.sendEvent("Learned", "result", "OK", "article_barcode", MILK, "count", "3", "nir", "OK", "vis", "NOK",
                "weight", "1012", "light_curtain", "OK", "picture", "milk.jpg", "tunnel_barcode", MILK);
        ItemLearned learned = next(ItemLearnedEvent.class).getItemLearned();
        assertTrue(learned.isResult() && learned.isNir() && !learned.isVis());
        assertEquals(new BigDecimal("1.012"), learned.getWeight().getAmount());
        adapter.learningEnd();
        assertEquals("SCO", unit.getMode());

        // The belt calls leave no state to inspect, so they are checked only through their
        // messages in the final list.
        adapter.infeedBeltPause();
        adapter.infeedBeltContinue();
        adapter.startManualCalibration();
        assertEquals("MANUAL_CALIBRATION", unit.getMode());
        // Here NOK gives a false result, while the remaining scan count and the float fields still
        // parse, as 2 and 0.25.
        unit.sendEvent("Calibrated", "result", "NOK", "mandatory_scans_remaining", "2", "angle", "1.5", "red_low",
                "0.25");
        Calibrated calibrated = next(CalibratedEvent.class).getCalibrated();
        assertFalse(calibrated.isResult());
        assertEquals(2, calibrated.getMandatoryScansRemaining());
        assertEquals(0.25f, calibrated.getRedLow());
        adapter.resetManualCalibration();
        adapter.stopManualCalibration();
        assertEquals("SCO", unit.getMode());
        // The whole sequence since learning began has to match exactly, so any extra message sent
        // by these calls fails the test.
        assertEquals(List.of("Learning enter", "Learning end", "Infeed belt pause", "Infeed belt continue",
                "Manual calibration enter", "Reset manual calibration", "Manual calibration end"), receivedSince(from));
    }

    @ParameterizedTest
    @CsvSource({"MOVEFLOW, 4.0", "TWINFLOW, 5.1", "EASYFLOW, 4.0"})
    void executesEachAdminCommandOfTheModelInTheBundlesWords(String model, String version) throws Exception {
        // Each CSV row pairs a model with the highest API version it is configured for, and that
        // version decides the shape of the stored-weight result.
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings("scoModel", model,
                "highestApiVersion", version)));
        // The expected texts come from the same English bundle the commands are given, so the
        // checks follow the wording instead of fixing it.
        ResourceBundle bundle = ResourceBundle.getBundle(adapter.getResourceBundleBaseName(), Locale.ENGLISH);
        // The model's first letter plus f gives the key suffix; for example, a model starting with
        // T gives tf. Only mf has a single scale, and it has a control-scale reset in place of the
        // belt commands.
        String m = model.toLowerCase().charAt(0) + "f";
        boolean moveFlow = "mf".equals(m);
        // Insertion order matters, because the command names are later compared with this key
        // order.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // With nothing recorded yet, both the last error and the last abuse show a dash.
        expected.put("itab.servicecommand.getlasterror",
                List.of(words(bundle, "itab.last.error.event", "-"), words(bundle, "itab.last.abuse.event", "-")));
        // Each system info line pads the bundle label to 20 characters before the value, and the
        // driver version shown is the configured highest API version.
        expected.put("itab.servicecommand.getsysteminfo", List.of(
                String.format("%-20s %s", bundle.getString("itab.driver.version"), version),
                String.format("%-20s %s", bundle.getString("itab.session.state"), "CLOSED"),
                String.format("%-20s %s", bundle.getString("itab.system.blocked"), bundle.getString("false"))));
        expected.put("itab.servicecommand.removeweight",
                List.of(String.format(bundle.getString("itab.article.weight.removed"), APPLES)));
        String scale1 = words(bundle, "itab.control.scale", "350");
        expected.put("itab.servicecommand.getscaleweight." + m,
                moveFlow ? List.of(scale1) : List.of(scale1, words(bundle, "itab.weight.scale2", "120")));
        // At 4.0 the command shows the barcode, the mean and the standard deviation, where 500 is
        // the midpoint of the stored 480 to 520. At 5.1 it shows weight range 1 with those same
        // limits.
        expected.put("itab.servicecommand.getstoredarticleweight", "4.0".equals(version)
                ? List.of(words(bundle, "itab.barcode", MILK), words(bundle, "itab.mean.weight", "500"),
                        words(bundle, "itab.result.standard.deviation", "6"))
                : List.of(words(bundle, "itab.result.weight.range", 1), words(bundle, "itab.result.weight.range.min",
                        480), words(bundle, "itab.result.weight.range.max", 520)));
        if (moveFlow) {
            expected.put("itab.servicecommand.resetcontrolscale.mf",
                    List.of(bundle.getString("itab.control.scale.reset")));
        } else {
            expected.put("itab.servicecommand.moveallbelts", List.of(bundle.getString("itab.belts.are.moving")));
            expected.put("itab.servicecommand.stopallbelts", List.of(bundle.getString("itab.belts.are.stopped")));
            expected.put("itab.servicecommand.movedividerarm", List.of(bundle.getString("itab.moving.divider.arm")));
        }

        unit.setWeights(350, 120);
        unit.setStoredWeight(MILK, 480, 520);
        int from = unit.getReceivedTypes().size();
        List<String> names = new ArrayList<>();
        // Each command's inputs are filled with MILK, except removeweight, which gets APPLES. A
        // command name missing from expected makes expected.get return null, and the inner loop
        // then throws.
        for (AdminCommand command : adapter.administration().getCommands(bundle)) {
            String name = command.getName().toString();
            names.add(name);
            assertFalse(bundle.getString(name).isEmpty());
            Map<String, String> input = new LinkedHashMap<>();
            command.getInputParameters().keySet().forEach(key -> input.put(key, name.endsWith("removeweight")
                    ? APPLES : MILK));
            String result = command.execute(input).prettyResult();
            for (String text : expected.get(name)) {
                assertTrue(result.contains(text), name + " gave " + result + " without " + text);
            }
        }
        assertEquals(List.copyOf(expected.keySet()), names);
        // The last-error command sends nothing to the unit, system info reads both the system info
        // and the session state, and the mf control-scale reset is sent as Tare.
        assertEquals(moveFlow
                ? List.of("Get system info", "Get session state", "Remove weight", "Get weight",
                        "Get stored article weight", "Tare")
                : List.of("Get system info", "Get session state", "Remove weight", "Get weight",
                        "Get stored article weight", "Move all belts", "Stop move all belts", "Move divider arm"),
                receivedSince(from));
    }

    @Test
    void publishesAttendantRequestsAndPassesTheOperatorsReplies() throws Exception {
        // Only the attendant side is used here, so the adapter is never opened and instead goes
        // through the attendant callbacks itself.
        ItabMultiAdapter adapter = new ItabMultiAdapter(settings("attendServerIp", "10.0.0.5", "attendStartPort",
                "6000", "attendNumberOfPorts", "2"));
        adapters.add(adapter);
        // The callbacks run in lifecycle order: created, all adapters created, then opened with
        // the queue as the event sink. Opening sends the attend server settings, all as text.
        adapter.onAttendantCreated(Map.of());
        adapter.onAttendantAllAdaptersCreated();
        adapter.onAttendantOpened(events::add);
        assertEquals(Map.of("ip_number", "10.0.0.5", "start_port_number", "6000", "number_of_ports", "2"),
                unit.getParameters("Set attend server"));
        int from = unit.getReceivedTypes().size();

        // The six state changes give ten messages, alternating session-state reads with Sign on
        // and with pay, abort and end commands, and they leave the unit CLOSED.
        for (State state : new State[] {State.IDLE, State.PAYMENT, State.ACTIVE, State.PAYMENT, State.IDLE,
                State.CLOSED}) {
            adapter.publish(new StateChangeEvent(state));
        }
        assertEquals("CLOSED", unit.getState());
        // Assistance maps to Help and Help end, and aborting an age verification is sent as Age
        // accepted.
        adapter.publish(new RequestAssistanceEvent());
        adapter.publish(new AbortAssistanceRequestEvent());
        adapter.publish(new AbortAgeVerificationRequestEvent());
        // A peripheral in state ERROR is reported to the unit with status CRITICAL.
        adapter.publish(new PeripheralStatusRequestEvent("printer", PeripheralStateType.ERROR, "paper out"));
        assertEquals(List.of("Get session state", "Sign on", "Get session state", "Pay session", "Get session state",
                "Abort pay session", "Get session state", "Pay session", "Get session state", "End session", "Help",
                "Help end", "Age accepted", "POS status"), receivedSince(from));
        assertEquals(Map.of("status_id", "printer", "status", "CRITICAL", "status_details", "paper out"),
                unit.getParameters("POS status"));

        // The unit's verification type ID arrives as VerificationType.AGE, and the age level
        // arrives as the integer 18.
        unit.sendEvent("Remote age accepted", "operator_id", "7", "age_level", "18", "verification_type", "ID");
        KnownAgeResponseEvent age = next(KnownAgeResponseEvent.class);
        assertEquals("7", age.getOperatorId());
        assertEquals(18, age.getAgeLevel());
        assertEquals(KnownAgeResponseEvent.VerificationType.AGE, age.getVerificationType());
        unit.sendEvent("Remote resume", "operator_id", "7");
        assertEquals("7", next(RemoteResumeEvent.class).getOperatorId());
        unit.sendEvent("Remote accept weight", "operator_id", "8", "article_barcode", MILK, "weight_accepted", "NOK");
        RemoteWeightAcceptEvent weight = next(RemoteWeightAcceptEvent.class);
        assertEquals("8", weight.getOperatorId());
        assertFalse(weight.isAccepted());
    }

    @Test
    void switchesTheLightsAndTheLegacyNotifier() throws Exception {
        ItabMultiAdapter adapter = new ItabMultiAdapter(settings("lightTowerComPort", "COM3"));
        adapters.add(adapter);
        // Creating and opening the light-tower notifier, without opening the adapter, sends
        // exactly these two messages to the unit.
        adapter.onScoStateAttendantNotifierCreated();
        adapter.onScoStateAttendantNotifierOpened();
        assertEquals(List.of("Set highest api version", "Set serial port light tower"), unit.getReceivedTypes());
        Lights lights = adapter.getLights();
        assertTrue(lights.isActive());
        int from = unit.getReceivedTypes().size();
        // Three colors give three messages, and the last Light on carries YELLOW without flashing.
        lights.switchOn(LightColor.GREEN, LightColor.NONE, LightColor.YELLOW);
        assertEquals(List.of("Light off", "Light on", "Light on"), receivedSince(from));
        assertEquals(Map.of("color", "YELLOW", "flash", "false"), unit.getParameters("Light on"));
        // A pulsating blink sets flash to true.
        lights.switchOn(BlinkType.PULSATING, LightColor.RED);
        assertEquals(Map.of("color", "RED", "flash", "true"), unit.getParameters("Light on"));
        lights.switchOff();
        assertEquals("Light off", last());

        // Once the lights are active, a reconnect after the unit dropped the line sets the light tower port again.
        unit.dropConnections();
        // Polls up to 50 times, 100 ms apart, for the adapter to notice the dropped line; the loop
        // ends either way.
        for (int i = 0; i < 50 && adapter.getScoApi().isConnected(); i++) {
            Thread.sleep(100);
        }
        adapter.reconnect();
        // The offset 6 skips the six messages of the three light calls above, so only the
        // reconnect's messages remain.
        assertEquals(List.of("Set highest api version", "Set serial port light tower"), receivedSince(from + 6));
        assertEquals(Map.of("light_tower_port", "COM3"), unit.getParameters("Set serial port light tower"));

        // A second adapter exercises the legacy notifier on the same unit, driven by Level and
        // NotificationType instead of colors.
        ItabMultiAdapter legacy = new ItabMultiAdapter(settings("lightTowerComPort", "COM3"));
        adapters.add(legacy);
        from = unit.getReceivedTypes().size();
        legacy.onAttendantNotifierCreated();
        legacy.onAttendantNotifierOpened();
        // ERROR with PULSATING becomes flashing red, and OK with STEADY becomes steady green.
        legacy.on(Level.ERROR, NotificationType.PULSATING);
        assertEquals(Map.of("color", "RED", "flash", "true"), unit.getParameters("Light on"));
        legacy.on(Level.OK, NotificationType.STEADY);
        assertEquals(Map.of("color", "GREEN", "flash", "false"), unit.getParameters("Light on"));
        legacy.off();
        // The setup pair appears twice before the first light command.
        assertEquals(List.of("Set highest api version", "Set serial port light tower", "Set highest api version",
                "Set serial port light tower", "Light on", "Light on", "Light off"), receivedSince(from));
    }

    @Test
    void restartsAnEasyFlowUnit() throws Exception {
        ItabMultiAdapter adapter = open(new ItabMultiAdapter(settings("scoModel", "EASYFLOW")));
        // The restart is checked only as the last message the unit received.
        adapter.restartApi();
        assertEquals("System restart", last());
    }

    @Test
    void refusalsReachTheHostAsTheirExceptionsOrResults() throws Exception {
        ItabMultiAdapter adapter = openWithAttendant(settings("scoModel", "EASYFLOW"));
        ItemValidator validator = adapter.itemValidator();
        ItemIdentifier identifier = adapter.itemIdentifier();
        // Here a disabled validator refuses the removal with SelfCheckoutIllegalStateException.
        validator.setItemValidationState(DISABLED);
        assertThrows(SelfCheckoutIllegalStateException.class, () -> validator.removeItem(new Barcode(MILK), NORMAL));
        validator.setItemValidationState(ENABLED);
        // A refused stored-weight lookup does not throw. The removal ends in an ABORTED event with
        // the communication key, and the unit is back in SCO mode.
        unit.setRefused("Get stored article weight");
        validator.removeItem(new Barcode(MILK), NORMAL);
        assertRemoval(ItemRemovalEvent.Result.ABORTED, "itab.admin.error.communication.message");
        assertEquals("SCO", unit.getMode());

        // The host's answers to the unit's questions, while the unit waits for an abuse to be resolved.
        unit.setState("ABUSE");
        // While the unit is in ABUSE, every answer to a question from the unit fails with
        // SelfCheckoutPendingAbuseException. An invalid identification fails with
        // SelfCheckoutIllegalStateException instead.
        List<Executable> answers = List.of(
                () -> identifier.manualItemSelectionResponse(new Barcode(MILK), 1),
                identifier::manualItemSelectionAbort,
                () -> identifier.manualWeightItemConfirmationResponse(new Barcode(MILK)),
                identifier::manualWeightItemConfirmationReject,
                identifier::unexpectedItemWeightAccept,
                identifier::unexpectedItemWeightIgnore);
        for (Executable answer : answers) {
            assertThrows(SelfCheckoutPendingAbuseException.class, answer);
        }
        assertThrows(SelfCheckoutIllegalStateException.class,
                () -> identifier.invalidItemIdentification(new Barcode(MILK)));
        adapter.resume();

        // The LinkedHashMap keeps the calls in order. Each key is the message type the unit
        // refuses, and it names the failing call in the assertion message.
        Map<String, Executable> refused = new LinkedHashMap<>();
        refused.put("Start tunnel processing", identifier::startItemIdentification);
        refused.put("Pause tunnel processing", () -> identifier.stopItemIdentification(false));
        refused.put("Learning enter", () -> adapter.learningEnter(new Barcode(MILK), 1));
        refused.put("Learning end", adapter::learningEnd);
        refused.put("Infeed belt pause", adapter::infeedBeltPause);
        refused.put("Infeed belt continue", adapter::infeedBeltContinue);
        refused.put("Manual calibration enter", adapter::startManualCalibration);
        refused.put("Manual calibration end", adapter::stopManualCalibration);
        refused.put("Reset manual calibration", adapter::resetManualCalibration);
        refused.put("System restart", adapter::restartApi);
        unit.setRefused(refused.keySet().toArray(new String[0]));
        for (Map.Entry<String, Executable> call : refused.entrySet()) {
            assertThrows(SelfCheckoutIllegalStateException.class, call.getValue(), call.getKey());
        }

        // Messages that only report success: the admin commands say so, the lights and the attendant log it.
        unit.setRefused("Remove weight", "Move all belts", "Stop move all belts", "Move divider arm", "Light on",
                "Help");
        ResourceBundle bundle = ResourceBundle.getBundle(adapter.getResourceBundleBaseName(), Locale.ENGLISH);
        List<String> results = new ArrayList<>();
        for (AdminCommand command : adapter.administration().getCommands(bundle)) {
            // Every command runs with only a barcode input of MILK, and the refused ones return a
            // text instead of throwing.
            results.add(command.execute(Map.of("barcode", MILK)).prettyResult());
        }
        // Results are indexed by command order: index 2 is the weight removal and indexes 5 to 7
        // are the belt commands, compared after trimming.
        assertTrue(results.get(2).contains(String.format(bundle.getString("itab.unable.to.remove.article"), MILK)));
        assertEquals(List.of(bundle.getString("itab.unable.to.move.belts"),
                bundle.getString("itab.unable.to.stop.belts"), bundle.getString("itab.unable.to.move.divider.arm")),
                results.subList(5, 8).stream().map(String::trim).toList());
        // Refused light, notifier and assistance messages must not throw here, and the test has no
        // other check on them.
        adapter.getLights().switchOn(LightColor.GREEN);
        adapter.on(Level.OK, NotificationType.STEADY);
        adapter.publish(new RequestAssistanceEvent());

        ItabMultiAdapter moveFlow = open(new ItabMultiAdapter(settings()));
        unit.setRefused("Tare");
        // For the default model, command 5 is the control-scale reset, matching the mf order
        // above.
        AdminCommand tare = moveFlow.administration().getCommands(bundle).get(5);
        assertEquals(bundle.getString("itab.unable.to.reset.control.scale"),
                tare.execute(Map.of()).prettyResult().trim());
    }

    @Test
    void silenceReachesTheHostAsTheirExceptions() throws Exception {
        ItabMultiAdapter adapter = openWithAttendant(settings("scoModel", "EASYFLOW"));
        ItemValidator validator = adapter.itemValidator();
        unit.setStoredWeight(MILK, 980, 1020);
        // A first removal with a stored weight starts the flow and yields the resume event and the
        // instruction event.
        validator.removeItem(new Barcode(MILK), NORMAL);
        next(AutoResumeEvent.class);
        next(ItemRemovalEvent.class);

        // From here on the unit stops answering but still records what it receives.
        unit.setResponding(false);
        // The weight check gets no answer, nor does the cashier end after it; the item stays where it was.
        assertThrows(SelfCheckoutCommunicationException.class, () -> validator.removeItem(new Barcode(MILK), NORMAL));
        assertRemoval(ItemRemovalEvent.Result.ABORTED, "itab.admin.error.communication.message");
        // Validation is still off, so the next removal goes to the unit as a cashier's.
        assertThrows(SelfCheckoutCommunicationException.class, () -> validator.removeItem(new Barcode(MILK), NORMAL));
        // The unit still recorded the message, so only its answer was missing.
        assertEquals("Remove article", last());

        assertThrows(SelfCheckoutCommunicationException.class, adapter.itemIdentifier()::startItemIdentification);
        assertThrows(SelfCheckoutCommunicationException.class,
                () -> adapter.itemIdentifier().manualItemSelectionResponse(new Barcode(MILK), 1));
        assertThrows(SelfCheckoutCommunicationException.class, () -> adapter.learningEnter(new Barcode(MILK), 1));
        assertThrows(SelfCheckoutCommunicationException.class, adapter::restartApi);
        // The lights throw LightsException and the notifier throws AttendantException, each in its
        // own exception type.
        assertThrows(LightsException.class, adapter.getLights()::switchOff);
        assertThrows(AttendantException.class, () -> adapter.on(Level.OK, NotificationType.STEADY));
        assertThrows(AttendantException.class, adapter::off);
        // The attendant and the admin commands log it.
        adapter.publish(new RequestAssistanceEvent());
        ResourceBundle bundle = ResourceBundle.getBundle(adapter.getResourceBundleBaseName(), Locale.ENGLISH);
        // Command 3 is the scale weight read, and its failure comes back as a result instead of an
        // exception.
        assertDoesNotThrow(() -> adapter.administration().getCommands(bundle).get(3).execute(Map.of()));
        // The last three messages the unit recorded show that the light, Help and weight calls
        // were still sent.
        assertEquals(List.of("Light off", "Help", "Get weight"), receivedSince(unit.getReceivedTypes().size() - 3));

        // Opening the attendant and either light tower on a unit that does not answer.
        ItabMultiAdapter silent = new ItabMultiAdapter(settings());
        adapters.add(silent);
        silent.onAttendantCreated(Map.of());
        assertThrows(AttendantException.class, () -> silent.onAttendantOpened(events::add));
        assertThrows(AttendantException.class, silent::onScoStateAttendantNotifierOpened);
        silent.onAttendantNotifierCreated();
        assertThrows(AttendantException.class, silent::onAttendantNotifierOpened);
    }

    /**
     * A POS with the self-checkout, the attendant and both light towers of the adapter.
     */
    private ItabMultiAdapter openWithAttendant(MockEnvironment settings) throws Exception {
        // The created callbacks run before open, and the attendant is opened after it, with the
        // events queue as its sink.
        ItabMultiAdapter adapter = new ItabMultiAdapter(settings);
        adapter.onAttendantCreated(Map.of());
        adapter.onAttendantNotifierCreated();
        adapter.onScoStateAttendantNotifierCreated();
        open(adapter);
        adapter.onAttendantOpened(events::add);
        return adapter;
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Waits up to 5 seconds for the next event. A timeout yields null, which fails the
        // instance check; otherwise the event comes back cast to the type.
        return assertInstanceOf(type, events.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Every removal checked here is for MILK, and a null key means the event carries no text key.
     */
    private void assertRemoval(ItemRemovalEvent.Result result, String key) throws InterruptedException {
        ItemRemovalEvent removal = next(ItemRemovalEvent.class);
        assertEquals(result, removal.getResult());
        assertEquals(MILK, removal.getBarcode().getData());
        if (key == null) {
            assertNull(removal.getKey());
        } else {
            assertEquals(key, removal.getKey().toString());
        }
    }

    private List<String> receivedSince(int from) {
        List<String> received = unit.getReceivedTypes();
        // from is a size taken earlier from this same list, so the result holds only what arrived
        // since then.
        return received.subList(from, received.size());
    }

    private String last() {
        List<String> received = unit.getReceivedTypes();
        // Calling this before any message has been received throws IndexOutOfBoundsException.
        return received.get(received.size() - 1);
    }

    private static String words(ResourceBundle bundle, String key, Object argument) {
        // Fills the bundle text's placeholder with the single argument through MessageFormat,
        // which formats numbers by the default locale.
        return MessageFormat.format(bundle.getString(key), argument);
    }
}
