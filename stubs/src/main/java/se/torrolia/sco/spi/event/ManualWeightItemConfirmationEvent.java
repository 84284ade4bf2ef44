// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.type.Barcode;

/**
 * A weight-priced item waits for confirmation.
 */
public class ManualWeightItemConfirmationEvent extends SelfCheckoutEvent {

    private final Barcode barcode;
    private final String videoUrl;
    private final String thumbnailUrl;

    public ManualWeightItemConfirmationEvent(Barcode barcode, String videoUrl, String thumbnailUrl) {
        this.barcode = barcode;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
