package se.torrolia.pos.sco.adapter.type;

import java.util.List;

/**
 * The weight the unit has learned for an article, as weight ranges (asked for at interface version 3.8).
 */
public class StoredItemWeightV3Dot8 {

    private final String barcode;
    private final List<WeightRange> weightRanges;

    public StoredItemWeightV3Dot8(String barcode, List<WeightRange> weightRanges) {
        this.barcode = barcode;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through getWeightRanges.
        this.weightRanges = weightRanges;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * The ranges, or null when the reply had none.
     */
    public List<WeightRange> getWeightRanges() {
        return weightRanges;
    }
}
