package se.torrolia.pos.sco.adapter.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One weight_range element of a "Stored article weight" reply: its min and max children, in grams.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WeightRange {

    /**
     * Bound by field access to the min and max elements. A missing element leaves the field at 0.
     */
    private int min;

    private int max;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
