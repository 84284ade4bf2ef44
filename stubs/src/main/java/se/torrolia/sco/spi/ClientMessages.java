// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

/**
 * Texts the POS shows to the customer in its own situations, worded by the unit.
 */
public interface ClientMessages {

    LanguageResourceKey occupiedWhenStarting();

    LanguageResourceKey maxNumberOfPendingItemsReached();

    LanguageResourceKey heavyItemScanned();

    LanguageResourceKey handlePendingItemsFirst();

    LanguageResourceKey pendingItemOnReceipt();

    LanguageResourceKey registerNewWeightInstruction();

    LanguageResourceKey registerNewWeightNotAccepted();

    LanguageResourceKey placeWeightItem();

    LanguageResourceKey itemNotRegistered();

    LanguageResourceKey validateItemNotAccepted();
}
