/*
 * Starts a Spring Boot application that scans components under the peripheral service package,
 * after logging the native library path and each classpath entry at debug level.
 */
package se.torrolia.pos.peripheralservice.combined;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(basePackages = "se.torrolia.pos.peripheralservice")
public class CombinedApplication {
    private static final Logger log = LoggerFactory.getLogger(CombinedApplication.class);

    public static void main(String[] args) {
        // Runs before the Spring context starts, so the paths are logged even if startup fails.
        logPaths();

        SpringApplication.run(CombinedApplication.class, args);
    }

    /**
     * Logs the library path and the classpath at debug level.
     */
    private static void logPaths() {
        log.debug("Java library path: {}", System.getProperty("java.library.path"));

        log.debug("Classpath: ");
        // Splits on the platform separator (colon on Unix, semicolon on Windows) so each entry
        // gets its own log line.
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            log.debug(path);
        }
    }
}
