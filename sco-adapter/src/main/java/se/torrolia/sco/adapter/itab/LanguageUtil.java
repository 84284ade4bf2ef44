package se.torrolia.sco.adapter.itab;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Helper for translating messages through resource bundles.
 *
 * When there's a missing translation a message is logged and the message id is returned.
 *
 */
public class LanguageUtil {

    private static final Logger log = LoggerFactory.getLogger(LanguageUtil.class);

    private LanguageUtil() {

    }

    /**
     * Will return the translated message from the given resource bundle.
     */
    public static String getString(ResourceBundle bundle, LanguageResourceKey key) {
        // A missing key returns the key text, so callers always get a non-null string.
        try {
            return bundle.getString(key.toString());
        } catch (MissingResourceException mre) {
            log.error("Missing translation for key: " + key);
            return key.toString();
        }
    }

    public static String getString(ResourceBundle bundle, LanguageResourceKey key, Object... args) {
        try {
            String message = bundle.getString(key.toString());
            // Quotes are escaped before formatting. For example "don't {0}" becomes "don''t {0}",
            // which prints don't with the argument filled in.
            return MessageFormat.format(getMessageFormatSafeString(message), args);
        } catch (MissingResourceException e) {
            log.error("Missing translation for key: " + key);
            return key.toString();
        } catch (IllegalArgumentException e) {
            log.error("Faulty arguments for translation key: " + key, e);
            return key.toString();
        }
    }

    /**
     * Transform the message of the given key if it contains a single quote (')
     *
     * Non pair single quotes are doubled in the message string as single quotes in message format
     * are used as a way for escaping message format arguments.
     *
     * @param value The original message
     * @return The Message format safe string
     */
    private static String getMessageFormatSafeString(String value) {
        // Only lone quotes are doubled; a pair such as '' is left alone, so text that is already
        // escaped stays the same.
        return value.replaceAll("(?<!')(')(?!')", "''");
    }

    public static String newLine() {
        return System.getProperty("line.separator");
    }
}
