// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * The unit saw an abuse, or an error when {@link #isAbuse()} is false; the key names the text to show.
 */
public class AbuseEvent extends SelfCheckoutEvent {

    private final LanguageResourceKey key;
    private final boolean abuse;

    public AbuseEvent(LanguageResourceKey key, boolean abuse) {
        this.key = key;
        this.abuse = abuse;
    }

    public LanguageResourceKey getKey() {
        return key;
    }

    public boolean isAbuse() {
        return abuse;
    }
}
