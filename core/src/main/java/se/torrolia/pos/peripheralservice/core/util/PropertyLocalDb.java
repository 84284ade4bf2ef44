/*
 * Persists string key-value pairs in a Java properties file and keeps a full copy in memory.
 * Construction resolves the file path, creates any missing directories and the file, and loads its
 * content, so reads are served from memory only. Each save or remove changes the in-memory copy
 * and rewrites the whole file, then undoes the in-memory change if the write fails.
 */
package se.torrolia.pos.peripheralservice.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("PropertyLocalDb")
public class PropertyLocalDb implements LocalDb {

  static final String DB_FILE_NAME = "localdb.properties";
  static final String DEFAULT_DB_DIR = System.getProperty("user.dir") + File.separator + "io";
  private static final Logger LOGGER = LoggerFactory.getLogger(PropertyLocalDb.class);

  private final Properties properties = new Properties();
  private final Path path;

  private PropertyLocalDb(Path path) {
    // The field must be assigned before initStorage runs, because loading opens the file through
    // the field rather than the parameter.
    this.path = path;
    initStorage(path);
  }

  private void initStorage(Path filePath) {
    createFile(filePath);
    try (InputStream inputStream = Files.newInputStream(path)) {
      properties.load(inputStream);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void createFile(Path filePath) {
    try {
      if (!Files.exists(filePath)) {
        Path parent = filePath.getParent();
        // A parent that exists but is not a directory makes createDirectories fail, which surfaces
        // as UncheckedIOException and aborts bean creation.
        if (!Files.exists(parent) || !Files.isDirectory(parent)) {
          Files.createDirectories(parent);
        }
        Files.createFile(filePath);
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to initialize local storage", e);
    }
  }

  @Autowired
  public PropertyLocalDb(
      @Value("${torrolia.localdb.path:}")
      String filePath) {
    // With torrolia.localdb.path=/data/pos the file is /data/pos/localdb.properties; left empty,
    // it is localdb.properties in the io folder under user.dir.
    this(Paths.get(filePath.isEmpty()
        ? DEFAULT_DB_DIR
        : filePath, DB_FILE_NAME
    ));

    LOGGER.info(String.format("Local DB set to: %s", path));
  }

  @Override
  public boolean removeValue(String key) {
    final var value = properties.remove(key);
    // Removing a missing key still rewrites the file; value is null then, so nothing is restored
    // on failure.
    final var isSucceeded = saveProperties();
    // Restore the removed entry if persisting failed.
    if (!isSucceeded)
      Optional.ofNullable(value).ifPresent(v -> properties.setProperty(key, String.valueOf(value)));
    return isSucceeded;
  }

  @Override
  public boolean saveValue(String key, String value) {
    Object prev = properties.setProperty(key, value);
    boolean succeeded = saveProperties();
    // Roll back the in-memory change if persisting failed.
    if (!succeeded) {
      if (prev != null) {
        properties.setProperty(key, String.valueOf(prev));
      } else {
        properties.remove(key);
      }
    }
    return succeeded;
  }

  private boolean saveProperties() {
    // newOutputStream truncates the file before store writes every entry, so each change costs a
    // full rewrite.
    try (OutputStream outputStream = Files.newOutputStream(path)) {
      properties.store(outputStream, null);
    } catch (IOException e) {
      LOGGER.error("Failed to update local storage.", e);
      return false;
    }
    return true;
  }

  @Override
  public Optional<String> getString(String key) {
    return Optional.ofNullable(properties.getProperty(key));
  }

}
