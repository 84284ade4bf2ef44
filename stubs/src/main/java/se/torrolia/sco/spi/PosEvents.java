// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.PosState;

/**
 * What the POS tells the unit about its receipt.
 */
public interface PosEvents {

    void startReceipt(String receiptId) throws SelfCheckoutException;

    void requestPosStateChange(PosState posState) throws SelfCheckoutException;

    void enterNonBarcodedState() throws SelfCheckoutException;

    void abortNonBarcodedState() throws SelfCheckoutException;
}
