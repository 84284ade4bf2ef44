// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.Barcode;

/**
 * The result of validating an item; the key names the text to show, if any.
 */
public class ItemValidationEvent extends SelfCheckoutEvent {

    /**
     * The results.
     */
    public enum Result {
        OK,
        NOT_HANDLED_TIMEOUT,
        REMINDER
    }

    private final Result result;
    private final Barcode barcode;
    private final LanguageResourceKey key;

    private ItemValidationEvent(Result result, Barcode barcode, LanguageResourceKey key) {
        this.result = result;
        this.barcode = barcode;
        this.key = key;
    }

    public static ItemValidationEvent validationOk(Barcode barcode) {
        return new ItemValidationEvent(Result.OK, barcode, null);
    }

    public static ItemValidationEvent validationNotHandledTimeout(Barcode barcode, LanguageResourceKey key) {
        return new ItemValidationEvent(Result.NOT_HANDLED_TIMEOUT, barcode, key);
    }

    public static ItemValidationEvent validationReminder(Barcode barcode, LanguageResourceKey key) {
        return new ItemValidationEvent(Result.REMINDER, barcode, key);
    }

    public Result getResult() {
        return result;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public LanguageResourceKey getKey() {
        return key;
    }
}
