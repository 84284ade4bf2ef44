/*
 * Supplies the language resource keys for self-checkout client messages. Each key is a fixed Itab
 * key with the packing-area suffix from ItabLanguageHelper appended. The suffix is looked up on
 * every call, so each method returns a new key matching the helper's model.
 */
package se.torrolia.sco.adapter.itab;

import se.torrolia.sco.spi.ClientMessages;
import se.torrolia.sco.spi.LanguageResourceKey;

public class ItabClientMessages implements ClientMessages {

  /**
   * Decides the suffix, so the same key base resolves to different texts on tray and belt models.
   */
  private final ItabLanguageHelper languageHelper;

  public ItabClientMessages(ItabLanguageHelper itabLanguageHelper) {
    languageHelper = itabLanguageHelper;
  }

  @Override
  public LanguageResourceKey occupiedWhenStarting() {
    return withPackingAreaType("itab.message.occupiedwhenstarting");
  }

  @Override
  public LanguageResourceKey maxNumberOfPendingItemsReached() {
    return withPackingAreaType("itab.message.maxpendingitemsreached");
  }

  @Override
  public LanguageResourceKey heavyItemScanned() {
    return withPackingAreaType("itab.message.heavyitemscanned");
  }

  @Override
  public LanguageResourceKey handlePendingItemsFirst() {
    return withPackingAreaType("itab.message.handlependingitemsfirst");
  }
  
  @Override
  public LanguageResourceKey pendingItemOnReceipt() {
    // Unlike the other keys, this one sits under itab.validation rather than itab.message, but it
    // still gets the packing-area suffix.
    return withPackingAreaType("itab.validation.receiptreminder");
  }
  
  @Override
  public LanguageResourceKey registerNewWeightInstruction() {
    return withPackingAreaType("itab.message.registernewweight.instruction");
  }
  
  @Override
  public LanguageResourceKey registerNewWeightNotAccepted() {
    return withPackingAreaType("itab.message.registernewweight.notaccepted");
  }
  
  @Override
  public LanguageResourceKey placeWeightItem() {
    return withPackingAreaType("itab.message.placeweightitem");
  }
  
  @Override
  public LanguageResourceKey itemNotRegistered() {
    return withPackingAreaType("itab.message.itemnotregistered");
  }
  
  @Override
  public LanguageResourceKey validateItemNotAccepted() {
    return withPackingAreaType("itab.message.validateitemnotaccepted");
  }

  /**
   * Appends ".tray" for a MOVEFLOW model and ".belt" for any other model, including a null one.
   * For example, on a TWINFLOW unit heavyItemScanned yields itab.message.heavyitemscanned.belt.
   */
  private LanguageResourceKey withPackingAreaType(String key) {
    return new LanguageResourceKey(key + languageHelper.getPackingAreaSuffix());
  }
}
