// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * An item of the receipt, as the POS hands it to the unit.
 */
public class Item {

    private final String barcode;
    private final String name;
    private final WeightValidationRule weightValidationRule;
    private final AgeRestriction ageRestriction;
    private final int quantity;
    private final Weight weight;
    private final boolean attention;

    /**
     * @param ageRestriction null when the item has none
     * @param weight the sold weight of a weight-priced item, otherwise null
     * @param attention whether the attendant should look at the item
     */
    public Item(String barcode, String name, WeightValidationRule weightValidationRule, AgeRestriction ageRestriction,
            int quantity, Weight weight, boolean attention) {
        this.barcode = barcode;
        this.name = name;
        this.weightValidationRule = weightValidationRule;
        this.ageRestriction = ageRestriction;
        this.quantity = quantity;
        this.weight = weight;
        this.attention = attention;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return name;
    }

    public WeightValidationRule getWeightValidationRule() {
        return weightValidationRule;
    }

    public AgeRestriction getAgeRestriction() {
        return ageRestriction;
    }

    public int getQuantity() {
        return quantity;
    }

    public Weight getWeight() {
        return weight;
    }

    public boolean isAttention() {
        return attention;
    }
}
