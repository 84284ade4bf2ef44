// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.Item;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * Checks the items of the receipt against what the unit sees; results come back as events.
 */
public interface ItemValidator {

    int maxPendingValidations();

    void validateItem(Item item) throws SelfCheckoutException;

    void acceptItem(Item item) throws SelfCheckoutException;

    void removeItem(Barcode barcode, WeightValidationRule rule) throws SelfCheckoutException;

    boolean isInCashierMode();

    void setItemValidationState(ItemValidationState state) throws SelfCheckoutException;

    void cancelItemValidation(Barcode barcode) throws SelfCheckoutException;
}
