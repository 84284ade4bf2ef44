// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.exception;

import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * The customer has to act first; the key names the text that tells them what to do.
 */
public class SelfCheckoutCustomerCausedException extends SelfCheckoutException {

    private final LanguageResourceKey key;

    public SelfCheckoutCustomerCausedException(LanguageResourceKey key) {
        super(key.toString());
        this.key = key;
    }

    public LanguageResourceKey getKey() {
        return key;
    }
}
