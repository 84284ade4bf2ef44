// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * The unit is busy for a while; the key names the text to show meanwhile.
 */
public class BusyStartEvent extends SelfCheckoutEvent {

    private final LanguageResourceKey key;

    public BusyStartEvent(LanguageResourceKey key) {
        this.key = key;
    }

    public LanguageResourceKey getKey() {
        return key;
    }
}
