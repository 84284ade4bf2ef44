// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.Barcode;

/**
 * A step in removing an item from the unit; the key names the text to show, if any.
 */
public class ItemRemovalEvent extends SelfCheckoutEvent {

    /**
     * The steps.
     */
    public enum Result {
        REMOVED,
        ABORTED,
        CONFIRM_REMOVAL_INSTRUCTION,
        WRONG_ACTION,
        TIMEOUT
    }

    private final Result result;
    private final Barcode barcode;
    private final LanguageResourceKey key;

    private ItemRemovalEvent(Result result, Barcode barcode, LanguageResourceKey key) {
        this.result = result;
        this.barcode = barcode;
        this.key = key;
    }

    public static ItemRemovalEvent itemRemoved(Barcode barcode) {
        return new ItemRemovalEvent(Result.REMOVED, barcode, null);
    }

    public static ItemRemovalEvent itemRemovalAborted(Barcode barcode, LanguageResourceKey key) {
        return new ItemRemovalEvent(Result.ABORTED, barcode, key);
    }

    public static ItemRemovalEvent itemConfirmedRemovalInstruction(Barcode barcode, LanguageResourceKey key) {
        return new ItemRemovalEvent(Result.CONFIRM_REMOVAL_INSTRUCTION, barcode, key);
    }

    public static ItemRemovalEvent itemRemovalWrongAction(Barcode barcode, LanguageResourceKey key) {
        return new ItemRemovalEvent(Result.WRONG_ACTION, barcode, key);
    }

    public static ItemRemovalEvent itemRemovalTimeout(Barcode barcode, LanguageResourceKey key) {
        return new ItemRemovalEvent(Result.TIMEOUT, barcode, key);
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
