package se.torrolia.pos.peripheralservice.core.util;

import java.util.Optional;

import javax.validation.constraints.NotBlank;

/**
 * Key-value string store. A key that was never saved, or was removed, reads as an empty Optional.
 */
public interface LocalDb {

  /**
   * Get value object for the given key.
   *
   * @param key name of the value.
   */
  Optional<String> getString(String key);

  /**
   * Save value for provided key.
   *
   * @param key    name of the value
   * @param value value to be persistent
   * @return true if the value is saved successfully, otherwise false
   */
  boolean saveValue(@NotBlank String key, @NotBlank String value);

  /**
   * Remove exists value.
   *
   * @param key name of the value
   * @return true if the value is removed successfully, otherwise false
   */
  boolean removeValue(@NotBlank String key);
}
