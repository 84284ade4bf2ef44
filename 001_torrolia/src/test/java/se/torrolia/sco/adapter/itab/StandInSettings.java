package se.torrolia.sco.adapter.itab;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.mock.env.MockEnvironment;

import se.torrolia.stubs.itab.ItabUnitStandIn;

/**
 * The settings with which the tests build an ItabMultiAdapter against the ITAB unit stand-in.
 */
final class StandInSettings {

    private StandInSettings() {
    }

    /**
     * The shipped settings as a Spring environment, with the stand-in's port, short waits and the overrides
     * (name, value pairs).
     */
    static MockEnvironment of(ItabUnitStandIn unit, String... overrides) throws IOException {
        Properties shipped = new Properties();
        try (InputStream in = StandInSettings.class.getClassLoader().getResourceAsStream("application.properties")) {
            shipped.load(in);
        }
        MockEnvironment environment = new MockEnvironment();
        shipped.forEach((key, value) -> environment.setProperty((String) key, (String) value));
        environment.setProperty("port", String.valueOf(unit.getPort()));
        environment.setProperty("responseTimeoutMilliseconds", "500");
        environment.setProperty("messageTimeOutMilliseconds", "200");
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            environment.setProperty(overrides[i], overrides[i + 1]);
        }
        return environment;
    }
}
