// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.Barcode;

/**
 * A unit that identifies items itself; the POS answers the unit's questions through these calls.
 */
public interface ItemIdentifier {

    void startItemIdentification() throws SelfCheckoutException;

    void stopItemIdentification(boolean clear) throws SelfCheckoutException;

    void invalidItemIdentification(Barcode barcode) throws SelfCheckoutException;

    void manualItemSelectionResponse(Barcode barcode, int count) throws SelfCheckoutException;

    void manualItemSelectionAbort() throws SelfCheckoutException;

    void manualWeightItemConfirmationResponse(Barcode barcode) throws SelfCheckoutException;

    void manualWeightItemConfirmationReject() throws SelfCheckoutException;

    void unexpectedItemWeightAccept() throws SelfCheckoutException;

    void unexpectedItemWeightIgnore() throws SelfCheckoutException;
}
