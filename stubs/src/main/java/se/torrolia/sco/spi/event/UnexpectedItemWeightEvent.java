// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.Weight;

/**
 * An item weighs other than the unit expects; an attendant should decide.
 */
public class UnexpectedItemWeightEvent extends SelfCheckoutEvent {

    private final Barcode barcode;
    private final Weight actualWeight;
    private final Weight storedWeight;

    public UnexpectedItemWeightEvent(Barcode barcode, Weight actualWeight, Weight storedWeight) {
        this.barcode = barcode;
        this.actualWeight = actualWeight;
        this.storedWeight = storedWeight;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public Weight getActualWeight() {
        return actualWeight;
    }

    public Weight getStoredWeight() {
        return storedWeight;
    }
}
