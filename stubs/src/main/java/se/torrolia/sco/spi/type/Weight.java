// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

import java.math.BigDecimal;

/**
 * A weight in kilograms.
 */
public class Weight {

    private final BigDecimal amount;

    public Weight(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " kg";
    }
}
