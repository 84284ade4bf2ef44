package se.torrolia.sco.adapter.itab.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import se.torrolia.sco.adapter.itab.ItabMultiAdapter;
import se.torrolia.sco.lighttower.BlinkType;
import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.spi.admin.AdminCommand;
import se.torrolia.sco.spi.event.AbuseEvent;
import se.torrolia.sco.spi.event.ItemValidationEvent;
import se.torrolia.sco.spi.event.SelfCheckoutEvent;
import se.torrolia.sco.spi.type.Item;
import se.torrolia.sco.spi.type.PosState;
import se.torrolia.sco.spi.type.Weight;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * Does the self-checkout POS's part (the host that loads the adapter): creates ItabMultiAdapter from its
 * application.properties (the unit at localhost:8050, e.g. the ITAB unit stand-in of the stubs module), opens it with
 * a listener that prints each event, runs one receipt (start, validate two items, tender, end), runs each admin
 * command and prints its result, blinks the light tower yellow and switches it off, and closes the adapter.
 * <p>
 * Events arrive on the adapter's network thread, so the listener only prints and queues them; calling back into
 * the adapter from there would block that thread.
 */
public class ScoHostExample {

    public static void main(String[] args) throws Exception {
        BlockingQueue<SelfCheckoutEvent> events = new LinkedBlockingQueue<>();
        ItabMultiAdapter adapter = new ItabMultiAdapter();
        adapter.onSelfCheckoutCreated();
        adapter.onSelfCheckoutAllAdaptersCreated();
        // The light tower is used at the end of this example, so it also runs the notifier
        // callback, which StandInTestBase.open does not.
        adapter.onScoStateAttendantNotifierCreated();
        adapter.onSelfCheckoutOpened(event -> {
            System.out.println("event: " + describe(event));
            events.add(event);
        });
        System.out.println("opened: free " + adapter.isFree() + ", status "
                + adapter.administration().getSelfCheckoutStatus().getStatusType());

        try {
            adapter.posEvents().startReceipt("R-1001");
            System.out.println("receipt R-1001 started");
            // The first item has no weight and the second carries one. The first item's barcode is
            // reused later as input to the admin commands.
            Item[] items = {
                new Item("7310865004703", "Milk 1 l", WeightValidationRule.NORMAL, null, 1, null, false),
                new Item("2000000012345", "Apples", WeightValidationRule.NORMAL, null, 1,
                        new Weight(new BigDecimal("0.742")), false)};
            for (Item item : items) {
                adapter.itemValidator().validateItem(item);
                System.out.println("validating " + item.getName() + " (" + item.getBarcode() + ")");
                // This takes the next event of any kind and waits at most 5 seconds. Null means
                // nothing came, and the loop moves on to the next item anyway.
                SelfCheckoutEvent result = events.poll(5, TimeUnit.SECONDS);
                if (result == null) {
                    System.out.println("no validation result for " + item.getBarcode());
                }
            }
            // Tender followed by idle is what ends the receipt here. No payment is sent.
            adapter.posEvents().requestPosStateChange(PosState.TENDER);
            System.out.println("tender");
            adapter.posEvents().requestPosStateChange(PosState.IDLE);
            System.out.println("receipt ended");

            // getBundle throws MissingResourceException if no bundle with the adapter's base name
            // is on the class path.
            ResourceBundle bundle = ResourceBundle.getBundle(adapter.getResourceBundleBaseName());
            for (AdminCommand command : adapter.administration().getCommands(bundle)) {
                Map<String, String> input = new HashMap<>();
                // Every input parameter gets the first item's barcode, whatever that parameter
                // asks for.
                command.getInputParameters().keySet().forEach(key -> input.put(key, items[0].getBarcode()));
                // The command name is used as a bundle key. A name missing from the bundle makes
                // getString throw MissingResourceException.
                System.out.println("admin command " + bundle.getString(command.getName().toString()) + " " + input + ":"
                        + System.lineSeparator() + command.execute(input).prettyResult());
            }
            adapter.getLights().switchOn(BlinkType.PULSATING, LightColor.YELLOW);
            System.out.println("light tower yellow, blinking");
            adapter.getLights().switchOff();
            System.out.println("light tower off");
        } finally {
            // A failed step still closes the connection, so the JVM can end.
            adapter.onSelfCheckoutClosed();
            System.out.println("closed");
        }
    }

    private static String describe(SelfCheckoutEvent event) {
        if (event instanceof ItemValidationEvent) {
            ItemValidationEvent validation = (ItemValidationEvent) event;
            return "ItemValidationEvent " + validation.getResult() + " " + validation.getBarcode();
        } else if (event instanceof AbuseEvent) {
            AbuseEvent abuse = (AbuseEvent) event;
            return (abuse.isAbuse() ? "AbuseEvent abuse " : "AbuseEvent error ") + abuse.getKey();
        }
        // Event types other than these two show only their class name.
        return event.getClass().getSimpleName();
    }
}
