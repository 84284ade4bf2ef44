// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.type.Barcode;

/**
 * The unit identified an item.
 */
public class ItemIdentificationEvent extends SelfCheckoutEvent {

    private final Barcode barcode;
    private final Integer count;

    public ItemIdentificationEvent(Barcode barcode, Integer count) {
        this.barcode = barcode;
        this.count = count;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public Integer getCount() {
        return count;
    }
}
