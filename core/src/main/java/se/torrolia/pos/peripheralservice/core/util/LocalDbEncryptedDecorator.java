/*
 * Wraps the property-file store so that values are encrypted before they reach it and decrypted
 * when they are read back. Saving turns the UTF-8 text into ciphertext with Spring Security's
 * stronger AES encryptor, Base64-encodes it and passes it to the wrapped store; reading reverses
 * those steps. Key and salt come from settings, with a fallback to the built-in bytes when a
 * setting is empty.
 */
package se.torrolia.pos.peripheralservice.core.util;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.stereotype.Component;

@Component("EncryptedLocalDb")
public class LocalDbEncryptedDecorator implements LocalDb {

  private static final byte[] SALT = new byte[]{'0', '0', '0', '0', '0', '0'};
  private static final byte[] KEY = new byte[]{'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};

  /**
   * This install's own key and hex salt from the settings; left unset, the built-in ones above.
   */
  @Value("${torrolia.localdb.key:}")
  private String configuredKey;
  @Value("${torrolia.localdb.salt:}")
  private String configuredSalt;

  private final LocalDb localDb;

  /**
   * Delegates to the bean named PropertyLocalDb; keys pass through unchanged and only values are
   * transformed.
   */
  public LocalDbEncryptedDecorator(@Autowired @Qualifier("PropertyLocalDb") LocalDb localDb) {
    this.localDb = localDb;
  }

  @Override
  public Optional<String> getString(String key) {
    // An absent key gives an empty Optional, but a value written with a different key or salt
    // fails decryption and throws.
    return localDb.getString(key)
        .map(Base64.getDecoder()::decode)
        .map(this::decrypt)
        .map(bytes -> new String(bytes, StandardCharsets.UTF_8));
  }

  @Override
  public boolean saveValue(String key, String value) {
    final var bytes = encrypt(value);
    final var encryptedValue = Base64.getEncoder().encodeToString(bytes);
    return localDb.saveValue(key, encryptedValue);
  }

  @Override
  public boolean removeValue(String key) {
    return localDb.removeValue(key);
  }

  private CharSequence getKey() {
    if (!configuredKey.isEmpty()) {
      return configuredKey;
    }
    return CharBuffer.wrap(toCharArray(KEY));
  }

  private CharSequence getSalt() {
    // An empty string, which is the default when the property is unset, selects the built-in salt;
    // a configured salt must be hex, because the encryptor hex-decodes it.
    if (!configuredSalt.isEmpty()) {
      return configuredSalt;
    }
    return CharBuffer.wrap(toCharArray(SALT));
  }

  private char[] toCharArray(byte[] bytes) {
    char[] chars = new char[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      chars[i] = (char) bytes[i];
    }

    return chars;
  }

  private byte[] encrypt(String value) {
    // A new encryptor is built on every call, so the key is derived from password and salt each
    // time; a random IV per encryption means saving the same value twice stores different text.
    return Encryptors.stronger(getKey(), getSalt())
        .encrypt(value.getBytes(StandardCharsets.UTF_8));
  }

  private byte[] decrypt(byte[] bytes) {
    return Encryptors.stronger(getKey(), getSalt())
        .decrypt(bytes);
  }

}
