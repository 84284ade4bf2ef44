package se.torrolia.pos.sco.adapter.type;

import se.torrolia.sco.spi.type.AgeRestriction;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * An item as sent in a "Valid article" message.
 */
public class Item {

    private final String barcode;
    private final String itemName;
    private final WeightValidationRule weightValidationRule;
    /**
     * Together with attention, the only field that can change after construction; setWeight
     * replaces it.
     */
    private Integer weight;
    private final AgeRestriction ageRestriction;
    /**
     * Boxed, so a null count is accepted as it is.
     */
    private final Integer count;
    private Boolean attention;

    /**
     * @param weight the weight in grams of a weight-priced item, null otherwise
     * @param ageRestriction null when the item has none
     */
    public Item(String barcode, String itemName, WeightValidationRule weightValidationRule, Integer weight,
            AgeRestriction ageRestriction, Integer count) {
        this.barcode = barcode;
        this.itemName = itemName;
        this.weightValidationRule = weightValidationRule;
        this.weight = weight;
        this.ageRestriction = ageRestriction;
        this.count = count;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getItemName() {
        return itemName;
    }

    public WeightValidationRule getWeightValidationRule() {
        return weightValidationRule;
    }

    /**
     * The weight in grams; null means the item is not weight priced.
     */
    public Integer getWeight() {
        return weight;
    }

    /**
     * Passing null makes the item one that is not weight priced, as getWeight reads it.
     */
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public AgeRestriction getAgeRestriction() {
        return ageRestriction;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Null until set, so the attention element is then left out.
     */
    public Boolean isAttention() {
        return attention;
    }

    /**
     * Setting null again makes the attention element be left out.
     */
    public void setAttention(Boolean attention) {
        this.attention = attention;
    }
}
