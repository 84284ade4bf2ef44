/*
 * Runs every registered Runnable on the injected scheduled executor, first 100 ms after init and
 * then pollDelayMs after each pass ends. Ticks start only once init runs as the PostConstruct
 * hook; dispose empties the list and cancels the schedule.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Time Tick Controller
 *
 * Calls the registered listeners periodically with a 100ms initial delay
 * and a configurable polling delay (50ms by default).
 */
@Component
public class TickGenerator {

    private static final int INITIAL_DELAY = 100;

    @Value("${torrolia.device.cashdrawer.monitor.polldelay.ms:50}")
    private long pollDelayMs;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> ticker;

    private final ListenerList<Runnable> listeners = new ListenerList<>(getClass().getSimpleName());
    private final Logger log = LoggerFactory.getLogger(TickGenerator.class);

    @PostConstruct
    public void init() {

        log.debug("[Tick Generator: Init]");

        listeners.clear();
        initTicker();
    }

    @Autowired
    public TickGenerator(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    private void initTicker() {
        // With a fixed delay, timing counts from the end of each pass, so a slow listener
        // stretches the period instead of overlapping passes. An exception escaping a pass
        // suppresses all later runs.
        ticker = executor.scheduleWithFixedDelay(this::notifyListeners, INITIAL_DELAY, pollDelayMs, TimeUnit.MILLISECONDS);
    }

    private void destroyTicker() {
        // The null check covers dispose before init. cancel(true) may interrupt a pass that is
        // running.
        if (ticker != null) ticker.cancel(true);
    }

    public void dispose() {
        log.debug("[Tick Generator: Dispose]");
        listeners.clear();
        destroyTicker();
    }

    protected void notifyListeners() {
        // Listeners run one after another on the executor thread, in the order they were added.
        listeners.stream().forEach(Runnable::run);
    }

    public void addListener(Runnable listener) {
        listeners.addListener(listener);
    }
}
