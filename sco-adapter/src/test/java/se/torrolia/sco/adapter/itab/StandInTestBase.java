package se.torrolia.sco.adapter.itab;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.mock.env.MockEnvironment;

import se.torrolia.stubs.itab.ItabUnitStandIn;

/**
 * What the tests of ItabMultiAdapter against the ITAB unit stand-in share: a stand-in on a free port for each test,
 * the settings that point an adapter at it, and the POS's callbacks up to opened with a listener that keeps the
 * events.
 */
abstract class StandInTestBase {

    /**
     * A blocking queue, so a test can wait for an event with a timeout while the adapter adds
     * events from another thread.
     */
    protected final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Only adapters passed through open() are closed after each test.
     */
    protected final List<ItabMultiAdapter> adapters = new ArrayList<>();
    protected ItabUnitStandIn unit;

    @BeforeEach
    void startUnit() throws IOException {
        unit = new ItabUnitStandIn(0);
        unit.start();
    }

    @AfterEach
    void stopUnit() throws IOException {
        for (ItabMultiAdapter adapter : adapters) {
            adapter.getScoApi().close();
        }
        unit.stop();
    }

    /**
     * Runs the POS's self-checkout callbacks up to opened, with a listener that keeps the events.
     */
    protected ItabMultiAdapter open(ItabMultiAdapter adapter) throws Exception {
        adapter.onSelfCheckoutCreated();
        adapter.onSelfCheckoutAllAdaptersCreated();
        adapter.onSelfCheckoutOpened(events::add);
        // The adapter is added only after all three callbacks succeed. If one of them throws,
        // stopUnit does not close that adapter.
        adapters.add(adapter);
        return adapter;
    }

    /**
     * The shipped settings as a Spring environment, with the stand-in's port, short waits and the overrides
     * (name, value pairs).
     */
    protected MockEnvironment settings(String... overrides) throws IOException {
        Properties shipped = new Properties();
        // If application.properties is not on the test class path, the stream is null and load
        // throws a NullPointerException.
        try (InputStream in = StandInTestBase.class.getClassLoader().getResourceAsStream("application.properties")) {
            shipped.load(in);
        }
        MockEnvironment environment = new MockEnvironment();
        // The shipped values go in first so that the port, the waits and the overrides below
        // replace them.
        shipped.forEach((key, value) -> environment.setProperty((String) key, (String) value));
        environment.setProperty("port", String.valueOf(unit.getPort()));
        // Short waits keep timeout tests fast.
        environment.setProperty("responseTimeoutMilliseconds", "500");
        environment.setProperty("messageTimeOutMilliseconds", "200");
        // Overrides are read in name and value pairs. A trailing name with no value is ignored, so
        // ("scoModel", "EASYFLOW", "x") sets only scoModel.
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            environment.setProperty(overrides[i], overrides[i + 1]);
        }
        return environment;
    }
}
