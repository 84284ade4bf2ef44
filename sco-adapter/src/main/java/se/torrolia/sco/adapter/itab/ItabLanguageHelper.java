package se.torrolia.sco.adapter.itab;

import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.PosState;

/** Helper for communicating with ITAB Language properties. */
public class ItabLanguageHelper {

  private static final String PACKING_AREA_SUFFIX_TRAY = ".tray";
  private static final String PACKING_AREA_SUFFIX_BELT = ".belt";

  private final ItabModel itabModel;
  private static final String ERROR_PREFIX = "itab.error.";
  private static final String ABUSE_PREFIX = "itab.abuse.";
  private static final String MODEL_SUFFIX_MF = ".mf";
  private static final String MODEL_SUFFIX_TF = ".tf";
  private static final String MODEL_SUFFIX_EF = ".ef";

  /**
   * Creates a helper class for handling language.
   * @param itabModel the model to use.
   */
  public ItabLanguageHelper(ItabModel itabModel) {
    this.itabModel = itabModel;
  }

  /**
   * The key for an abuse type.
   * @param abuseType the abuse.
   * @return the key.
   */
  public LanguageResourceKey getLanguageResourceKeyForAbuse(
      AbuseType abuseType) {
    // Example: an abuse constant named FOO gives the key "itab.abuse.foo".
    return new LanguageResourceKey(ABUSE_PREFIX + abuseType.name().toLowerCase());
  }

  /**
   * The key for an existing error.
   * @param scoError the error that has occurred
   * @param posState the pos state
   * @param isOccupied if the pos is marked as occupied
   * @return The key for the error
   */
  public LanguageResourceKey getLanguageResourceKeyForError(
      ScoError scoError,
      PosState posState,
      boolean isOccupied) {

    LanguageResourceKey key;
    // INC errors depend on the POS state and occupancy; every other error uses the standard key.
    if (scoError.equals(ScoError.INC)) {
      key = getKeyForINCError(scoError, posState, isOccupied);
    } else {
      key = getKeyFromStandardError(scoError);
    }
    return key;
  }

  private LanguageResourceKey getKeyForINCError(
      ScoError scoError,
      PosState posState,
      boolean isOccupied) {
    LanguageResourceKey key;
    switch (posState) {
      case IDLE:
        if (isOccupied) {
          // Example: INC while idle and occupied gives "itab.error.incoccupied" plus the
          // packing-area suffix, with no separator before "occupied".
          key = getKeyFromOccupiedError(scoError);
        } else {
          key = getKeyFromStandardError(scoError);
        }
        break;
      case MID_ORDER:
        key = getKeyFromStandardError(scoError);
        break;
      case TENDER:
        // During tender an INC error is reported with the abuse key, so it has no packing-area
        // suffix.
        key = getLanguageResourceKeyForAbuse(AbuseType.INC);
        break;

      default:
        // POS states without a case yield a null key, which callers must handle.
        key = null;
        break;
    }
    return key;
  }

  private LanguageResourceKey getKeyFromStandardError(ScoError scoError) {
    return new LanguageResourceKey(
        ERROR_PREFIX + scoError.name().toLowerCase() + getPackingAreaSuffix());
  }

  private LanguageResourceKey getKeyFromOccupiedError(ScoError scoError) {
    return new LanguageResourceKey(
        ERROR_PREFIX
            + scoError.name().toLowerCase()
            + "occupied"
            + getPackingAreaSuffix());
  }

  public String getModelSuffix() {
    switch (itabModel) {
      case MOVEFLOW:
        return MODEL_SUFFIX_MF;
      case TWINFLOW:
        return MODEL_SUFFIX_TF;
      case EASYFLOW:
        return MODEL_SUFFIX_EF;
      default:
        // An unknown model falls back to the MOVEFLOW suffix.
        return MODEL_SUFFIX_MF;
    }
  }

  /**
   * The suffix for if the belt is present or not.
   * @return the belt suffix
   */
  public String getPackingAreaSuffix() {
    // Only MOVEFLOW is treated as a tray; every other model, a null model included, uses the belt
    // suffix.
    return ItabModel.MOVEFLOW.equals(itabModel)
        ? PACKING_AREA_SUFFIX_TRAY
        : PACKING_AREA_SUFFIX_BELT;
  }
  
  public LanguageResourceKey keyWithPackingArea(String key) {
    return new LanguageResourceKey(key + getPackingAreaSuffix());
  }
}
