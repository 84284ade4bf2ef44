package se.torrolia.sco.adapter.itab;

import java.util.Properties;

import org.springframework.core.env.Environment;

/**
 * Where the adapter's settings come from.
 */
public interface ItabPropertyExtractor {

    /**
     * The value of the setting, or null if it is not set.
     */
    String getProperty(String key);

    /**
     * The value of the setting, or the default if it is not set.
     */
    default String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        // Only a null value falls back to the default.
        return value != null ? value : defaultValue;
    }

    /**
     * Settings from a Spring environment.
     */
    class EnvironmentSupplier implements ItabPropertyExtractor {

        private final Environment environment;

        public EnvironmentSupplier(Environment environment) {
            this.environment = environment;
        }

        @Override
        public String getProperty(String key) {
            // Spring's Environment returns null for a key it cannot resolve, and the default
            // overload relies on that.
            return environment.getProperty(key);
        }
    }

    /**
     * Settings from a properties file; a JVM system property of the same name wins over the file.
     */
    class SystemPropertySupplier implements ItabPropertyExtractor {

        private final Properties properties;

        public SystemPropertySupplier(Properties properties) {
            this.properties = properties;
        }

        @Override
        public String getProperty(String key) {
            // The file value is looked up first and passed as the default to System.getProperty. A
            // key found in neither place gives null.
            return System.getProperty(key, properties.getProperty(key));
        }
    }
}
