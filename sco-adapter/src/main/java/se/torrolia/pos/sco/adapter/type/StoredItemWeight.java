package se.torrolia.pos.sco.adapter.type;

/**
 * The weight the unit has learned for an article, as a mean and a standard deviation in grams.
 */
public class StoredItemWeight {

    private final String barcode;
    /**
     * Whole grams: a mean of 250 g with a deviation of 12 g is stored as 250 and 12.
     */
    private final int meanWeight;
    private final int standardDeviation;

    public StoredItemWeight(String barcode, int meanWeight, int standardDeviation) {
        this.barcode = barcode;
        this.meanWeight = meanWeight;
        this.standardDeviation = standardDeviation;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getMeanWeight() {
        return meanWeight;
    }

    public int getStandardDeviation() {
        return standardDeviation;
    }
}
