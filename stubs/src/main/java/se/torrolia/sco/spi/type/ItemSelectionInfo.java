// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * One candidate item offered for manual selection.
 */
public class ItemSelectionInfo {

    private final Barcode barcode;
    private final int count;
    private final String thumbnail;

    public ItemSelectionInfo(Barcode barcode, int count, String thumbnail) {
        this.barcode = barcode;
        this.count = count;
        this.thumbnail = thumbnail;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public int getCount() {
        return count;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
