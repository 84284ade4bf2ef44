package se.torrolia.pos.sco.adapter.type;

/**
 * The two scale readings of a "Weight" reply, in grams.
 */
public class Weight {

    /**
     * The two readings are kept apart; nothing here adds them together.
     */
    private final int weightScale1;
    private final int weightScale2;

    public Weight(int weightScale1, int weightScale2) {
        this.weightScale1 = weightScale1;
        this.weightScale2 = weightScale2;
    }

    public int getWeightScale1() {
        return weightScale1;
    }

    public int getWeightScale2() {
        return weightScale2;
    }
}
