// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * How the weight of an item is checked.
 */
public enum WeightValidationRule {
    NORMAL,
    /** Very light: it may not show on the scale. */
    LOW,
    /** Heavy: it need not be put on the scale. */
    HEAVY,
    /** Not checked. */
    SKIP,
    /** The customer's own bag. */
    OWNBAG;

    public boolean isSkip() {
        return this == SKIP;
    }

    public boolean isHeavy() {
        return this == HEAVY;
    }

    public boolean isLow() {
        return this == LOW;
    }
}
