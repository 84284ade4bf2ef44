/*
 * Builds the drawer implementation chosen by the configured type, and passes a jpos CashDrawer and
 * a status reporter only to the REAL variant. build creates both on every call, including for MOCK
 * and TEST, where neither is used. The reporter either reads the jpos device live or returns fixed
 * values, depending on the status reporting flag.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import jpos.CashDrawer;
import jpos.JposException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerMock;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerReal;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerStatusReporter;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerTestMock;

@Component
public class CashDrawerFactory {

    private final Logger log = LoggerFactory.getLogger(CashDrawerFactory.class);

    public JposCashDrawer build(CashDrawerConfiguration config) {

        // Created before the type switch; only the REAL branch hands it on, wrapped together with
        // the reporter built from it.
        CashDrawer realDrawer = new CashDrawer();
        log.info("[CashDrawer: Factory] Start building CashDrawer: Logical Name: {}, Type: {}, Status Reporting: {}",
            config.getCashdrawerLogicalName(), config.getCashdrawerType(), config.isUseStatusReporting());

        CashDrawerStatusReporter statusReporter = buildStatusReporter(realDrawer, config);

        JposCashDrawer drawer;
        // Any type other than REAL, MOCK or TEST reaches default and throws
        // IllegalArgumentException. A null type throws NullPointerException at the enum switch
        // itself.
        switch (config.getCashdrawerType()) {
            case REAL:
                drawer = new CashDrawerReal(realDrawer, statusReporter);
                break;
            case MOCK:
                drawer = new CashDrawerMock();
                break;
            case TEST:
                drawer = new CashDrawerTestMock();
                break;
            default:
                throw new IllegalArgumentException("Invalid CashDrawer type: " + config.getCashdrawerType());
        }

        return drawer;
    }

    /**
     * Public, so the reporter can be chosen apart from build. realDrawer is only read when status
     * reporting is on, and then on every reporter call rather than once.
     */
    public CashDrawerStatusReporter buildStatusReporter(CashDrawer realDrawer, CashDrawerConfiguration config) {
        // Without status reporting, the reporter returns fixed values, opened true and cap status
        // false, and never reads the device.
        if (!config.isUseStatusReporting()) {
            return new CashDrawerStatusReporter() {
                @Override
                public boolean getDrawerOpened() throws JposException {
                    return true;
                }
                @Override
                public boolean getCapStatus() throws JposException {
                    return false;
                }
            };
        }

        // With status reporting, each call reads the device live and can throw JposException.
        return new CashDrawerStatusReporter() {
            @Override
            public boolean getDrawerOpened() throws JposException {
                return realDrawer.getDrawerOpened();
            }
            @Override
            public boolean getCapStatus() throws JposException {
                return realDrawer.getCapStatus();
            }
        };
    }
}
