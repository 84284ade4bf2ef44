/*
 * Checks that drawer status updates reach the broker. A @Primary factory bean replaces the
 * program's drawer factory with a CashDrawerMock subclass that records each status listener handed
 * to it. The test then calls that listener directly and reads the resulting messages on the event
 * topic. The static list links the bean, built while the context starts, with the test method that
 * runs afterwards. DirtiesContext closes this context after the class instead of keeping it cached
 * for other tests.
 */
package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.CashDrawerConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.test.annotation.DirtiesContext;

import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerMock;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerFactory;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * A drawer status update, fired into the listener the program registered on the drawer as a
 * JavaPOS device would, is published on cashdrawer/event.
 */
@SpringBootTest(classes = {CombinedApplication.class, CashDrawerEventTest.ListenerKeepingDrawer.class}, properties = {"torrolia.workstation.id=drawerevents", "torrolia.localdb.path=target/io-test",
    "torrolia.ocms.url=http://localhost:1/token", "torrolia.ocms.reg.url=http://localhost:1/registration"})
@DirtiesContext
class CashDrawerEventTest {

    // Static because the bean's anonymous classes write to it while Spring builds the context,
    // before the test instance reads it; a copy-on-write list lets the test read while another
    // thread adds.
    private static final List<StatusUpdateListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Builds the mock drawer, keeping the listeners that the program adds to it. Not annotated, so
     * the program's component scan of this package leaves it to this test's context.
     */
    static class ListenerKeepingDrawer {
        @Bean
        @Primary
        CashDrawerFactory listenerKeepingFactory() {
            return new CashDrawerFactory() {
                @Override
                public JposCashDrawer build(CashDrawerConfiguration config) {
                    // The override only stores the listener and does not call the superclass, so
                    // the mock's own listener handling never receives it and the test becomes the
                    // only source of events.
                    return new CashDrawerMock() {
                        @Override
                        public void addStatusUpdateListener(StatusUpdateListener listener) {
                            LISTENERS.add(listener);
                        }
                    };
                }
            };
        }
    }

    @Test
    void statusUpdatesArePublished() throws Exception {
        String topic = "torrolia/se/store1/drawerevents/txengine/cashdrawer/event";
        try (BrokerTestClient broker = new BrokerTestClient(topic)) {
            // Exactly one registration is expected by the time the context is up; none or two fail
            // here, and the get(0) calls below rely on it.
            assertEquals(1, LISTENERS.size());
            // The test expects the raw JavaPOS status value to be echoed as StatusCode, which is
            // "1" for the drawer-open constant.
            LISTENERS.get(0).statusUpdateOccurred(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
            // next waits up to 20 seconds for a message on this exact topic and drops anything
            // else that arrives first.
            RemoteMessage opened = broker.next(topic);
            assertEquals("DRAWER_OPEN", opened.getPayloadProperty("Event"));
            assertEquals("1", opened.getPayloadProperty("StatusCode"));

            LISTENERS.get(0).statusUpdateOccurred(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
            assertEquals("DRAWER_CLOSED", broker.next(topic).getPayloadProperty("Event"));
            // 7 is neither the open nor the closed constant, so this checks the fallback event
            // name UNKNOWN.
            LISTENERS.get(0).statusUpdateOccurred(new StatusUpdateEvent(this, 7));
            assertEquals("UNKNOWN", broker.next(topic).getPayloadProperty("Event"));
        }
    }
}
