/*
 * Chooses how a new CashDrawerMonitor is driven: by jpos status update events when the drawer
 * reports cap status and status reporting is configured, otherwise by the shared TickGenerator's
 * periodic calls. A failure to read cap status or to register the event listener falls back to
 * polling, so build returns a monitor attached to one source or the other.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import jpos.JposException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;

@Component
public class MonitorFactory {

    private final Logger log = LoggerFactory.getLogger(MonitorFactory.class);
    @Autowired
    private TickGenerator tickGenerator;

    public CashDrawerMonitor build(JposCashDrawer drawer, CashDrawerConfiguration cashDrawerConfiguration) {
        CashDrawerMonitor monitor;
        if (useStatusListenerApproach(drawer, cashDrawerConfiguration)) {
            monitor = buildStatusListenerMonitor(drawer);
        } else {
            monitor = buildPollingMonitor(drawer);
        }

        return monitor;
    }

    public boolean useStatusListenerApproach(JposCashDrawer drawer, CashDrawerConfiguration config) {
        try {
            // getCapStatus is evaluated first, so a JposException from it selects polling even
            // when reporting is configured.
            return drawer.getCapStatus() && config.isUseStatusReporting();
        } catch (JposException e) {
            log.warn("Unable to find cap status. Forced to use polling approach to the monitor");
            return false;
        }
    }

    public CashDrawerMonitor buildPollingMonitor(JposCashDrawer drawer) {
        CashDrawerMonitor monitor = new CashDrawerMonitor(drawer);
        // The monitor starts with monitoring disabled, so its run returns at once on every tick
        // until setMonitoringEnabled(true) is called.
        tickGenerator.addListener(monitor);
        return monitor;
    }

    public CashDrawerMonitor buildStatusListenerMonitor(JposCashDrawer drawer) {
        CashDrawerMonitor monitor = new CashDrawerMonitor(drawer);
        try {
            drawer.addStatusUpdateListener(monitor);
            return monitor;
        } catch (JposException e) {
            log.error("Unable to add StatusUpdateListener. Forced to use polling monitor");
            // A fresh monitor is built for polling; the one whose registration failed is
            // discarded.
            return buildPollingMonitor(drawer);
        }
    }
}
