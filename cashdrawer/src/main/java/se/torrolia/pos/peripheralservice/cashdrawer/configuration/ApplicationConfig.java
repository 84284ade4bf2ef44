/*
 * Spring wiring for the cash drawer peripheral. Spring orders bean creation by constructor
 * parameters: the drawer comes from the factory and the configuration, the monitor wraps that
 * drawer, and the executor is sized from a property. DefaultCashDrawerService then receives the
 * monitor, executor, configuration and drawer. Drawer status updates reach CashDrawerEventHandler
 * through a listener attached while the drawer bean is built.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.configuration;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import jpos.JposException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import se.torrolia.pos.peripheralservice.cashdrawer.events.CashDrawerEventHandler;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerFactory;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerMonitor;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.MonitorFactory;
import se.torrolia.pos.peripheralservice.cashdrawer.service.CashDrawerService;
import se.torrolia.pos.peripheralservice.cashdrawer.service.impl.DefaultCashDrawerService;

/**
 * Main configuration class for the cash drawer peripheral application. Contains all the required spring bean
 * definitions for the peripheral.
 */
@Configuration
public class ApplicationConfig {

    @Bean
    public CashDrawerService cashDrawerService(CashDrawerMonitor monitor, ScheduledExecutorService executor,
                                               CashDrawerConfiguration cashDrawerConfiguration,
                                               JposCashDrawer drawer) {
        return new DefaultCashDrawerService(monitor, executor, cashDrawerConfiguration, drawer);
    }

    /**
     * The drawer is built from configuration first; the monitor bean depends on it. Its status
     * updates are published by the event handler.
     */
    @Bean
    public JposCashDrawer drawer(CashDrawerFactory cashDrawerFactory, CashDrawerConfiguration cashDrawerConfiguration,
                                 CashDrawerEventHandler eventHandler) throws JposException {
        // A JposException from the factory propagates out of this bean method, so Spring fails to
        // create the drawer and every bean that depends on it.
        JposCashDrawer drawer = cashDrawerFactory.build(cashDrawerConfiguration);
        // The method reference adapts eventOccurred to the drawer's status listener type, so
        // status updates the drawer passes to its listeners end up as event messages.
        drawer.addStatusUpdateListener(eventHandler::eventOccurred);
        return drawer;
    }

    @Bean
    public CashDrawerMonitor monitor(JposCashDrawer drawer, CashDrawerConfiguration cashDrawerConfiguration, MonitorFactory monitorFactory) {
        return monitorFactory.build(drawer, cashDrawerConfiguration);
    }

    @Bean
    public ScheduledExecutorService executor(@Value("${torrolia.device.cashdrawer.threadpool.size:16}") int poolSize) {
        return new ScheduledThreadPoolExecutor(poolSize);
    }

}
