// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

import java.util.Optional;

import se.torrolia.sco.spi.event.SelfCheckoutEventListener;
import se.torrolia.sco.spi.exception.SelfCheckoutException;

/**
 * A self-checkout unit as the POS drives it: its life cycle, its texts and the parts the POS talks to.
 */
public interface SelfCheckout {

    String getSelfCheckoutName();

    void onSelfCheckoutCreated() throws SelfCheckoutException;

    void onSelfCheckoutAllAdaptersCreated() throws SelfCheckoutException;

    void onSelfCheckoutOpened(SelfCheckoutEventListener listener) throws SelfCheckoutException;

    void onSelfCheckoutClosed() throws SelfCheckoutException;

    /**
     * Base name of the resource bundle that translates the unit's {@link LanguageResourceKey}s.
     */
    String getResourceBundleBaseName();

    ClientMessages getClientMessages();

    Optional<LanguageResourceKey> getEndOfOrderMessage();

    Optional<LanguageResourceKey> getBusyMessage();

    ItemValidator itemValidator();

    boolean hasItemIdentification();

    ItemIdentifier itemIdentifier();

    Administration administration();

    PosEvents posEvents();

    void resume() throws SelfCheckoutException;

    boolean isFree() throws SelfCheckoutException;

    void restartApi() throws SelfCheckoutException;

    void reconnect() throws SelfCheckoutException;
}
