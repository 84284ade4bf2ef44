// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

/**
 * The age a customer must have to buy an item.
 */
public class AgeRestriction {

    private final int age;

    public AgeRestriction(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }
}
