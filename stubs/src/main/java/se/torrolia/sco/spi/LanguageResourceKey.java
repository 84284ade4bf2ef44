// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

/**
 * A key into the unit's resource bundle; {@link #toString()} gives the key.
 */
public class LanguageResourceKey {

    private final String key;

    public LanguageResourceKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LanguageResourceKey && key.equals(((LanguageResourceKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
