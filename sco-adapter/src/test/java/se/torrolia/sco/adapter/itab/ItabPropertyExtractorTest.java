/*
 * Checks where the adapter's settings come from: the shipped application.properties, an override
 * file named by the scoconfig system property, and the extractor's suppliers.
 * SystemPropertySupplier puts JVM system properties over a Properties file, and
 * EnvironmentSupplier reads a Spring Environment. Both fall back to the default passed to
 * getProperty.
 */
package se.torrolia.sco.adapter.itab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.env.MockEnvironment;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;

class ItabPropertyExtractorTest {

    @Test
    void overrideFileReplacesShippedSettings(@TempDir Path dir) throws IOException {
        // Without overrides, the shipped file gives MOVEFLOW and interface version 4.0.
        ItabApi shipped = new ItabMultiAdapter().getScoApi();
        assertEquals(ItabModel.MOVEFLOW, shipped.getItabModel());
        assertEquals(ItabApiVersion.INTERFACEVERSION_4_0, shipped.getItabApiVersion());

        Path override = Files.write(dir.resolve("scoconfig.properties"),
                Arrays.asList("scoModel=EASYFLOW", "highestApiVersion=5.1"));
        // The file named by scoconfig replaces both values, and clearing the property in finally
        // keeps later adapters on the shipped settings.
        System.setProperty("scoconfig", override.toString());
        try {
            ItabApi overridden = new ItabMultiAdapter().getScoApi();
            assertEquals(ItabModel.EASYFLOW, overridden.getItabModel());
            assertEquals(ItabApiVersion.INTERFACEVERSION_5_1, overridden.getItabApiVersion());
        } finally {
            System.clearProperty("scoconfig");
        }
    }

    @Test
    void systemPropertyWinsAndDefaultFillsIn() {
        Properties file = new Properties();
        file.setProperty("scoModel", "TWINFLOW");
        file.setProperty("port", "8050");
        ItabPropertyExtractor props = new ItabPropertyExtractor.SystemPropertySupplier(file);
        // The system property beats the file's TWINFLOW, while port still comes from the file.
        System.setProperty("scoModel", "EASYFLOW");
        try {
            assertEquals("EASYFLOW", props.getProperty("scoModel"));
        } finally {
            System.clearProperty("scoModel");
        }
        assertEquals("8050", props.getProperty("port"));
        // A name in neither source gives null unless a default is passed.
        assertNull(props.getProperty("lightStrategy"));
        assertEquals("SINGLE_LIGHT", props.getProperty("lightStrategy", "SINGLE_LIGHT"));

        ItabPropertyExtractor environment =
                new ItabPropertyExtractor.EnvironmentSupplier(new MockEnvironment().withProperty("port", "9000"));
        assertEquals("9000", environment.getProperty("port"));
        assertEquals("4.0", environment.getProperty("highestApiVersion", "4.0"));
    }
}
