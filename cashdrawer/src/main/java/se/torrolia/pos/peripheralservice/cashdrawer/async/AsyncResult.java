/*
 * Builds a future that completes through the cash drawer monitor when the awaited drawer state is
 * seen, optionally bounded by a timeout. getAsyncResult makes a new result future and, when a
 * timeout is set, races it against a timer future. It then schedules adding a listener to the
 * monitor on the executor after the start delay. All settings are copied once from
 * AsyncResultBuilder into final fields, so one instance can hand out several futures.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.async;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerChangeListener;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerMonitor;
import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;

public class AsyncResult {
    private final Logger log = LoggerFactory.getLogger(AsyncResult.class);

    private final ScheduledExecutorService executor;
    private final long preExecuteDelayMs;
    private final long postExecuteTimeoutMs;
    private final CashDrawerStateEnum awaitingState;
    private final CashDrawerMonitor monitor;

    public AsyncResult(AsyncResultBuilder builder) {
        this.preExecuteDelayMs = builder.getPreExecuteDelayMs();
        this.postExecuteTimeoutMs = builder.getPostExecuteTimeoutMs();
        this.awaitingState = builder.getAwaitingState();
        this.monitor = builder.getMonitor();
        this.executor = builder.getExecutor();
    }

    public CompletableFuture<CashDrawerState> getAsyncResult() throws PeripheralException {
        CompletableFuture<CashDrawerState> result = new CompletableFuture<>();
        // awaitingState must be non-null: a bound method reference on a null receiver throws
        // NullPointerException here, before anything is scheduled.
        Predicate<CashDrawerStateEnum> filter = awaitingState::equals;

        CompletableFuture<CashDrawerState> returnValue = result;
        // A timeout of zero or below leaves the future unbounded. The timer starts now, before the
        // start delay, so with a 500 ms delay and a 2000 ms timeout the listener has only about
        // 1500 ms to see the state.
        if (postExecuteTimeoutMs > 0) {
            returnValue = result.applyToEither(
                    failAfterTimeout(postExecuteTimeoutMs, TimeUnit.MILLISECONDS),
                    (s) -> s);
        }

        // The listener gets the raw result future, not returnValue, so with a timeout set the
        // caller only sees its completion through the applyToEither race.
        CashDrawerChangeListener listener = new CashDrawerChangeListener(result, filter);
        executor.schedule(() -> {
            log.debug("Timeout completed: {}", preExecuteDelayMs);
            monitor.addListener(listener);
        }, preExecuteDelayMs, TimeUnit.MILLISECONDS);

        return returnValue;
    }

    /**
     * Timeout functionality.
     *
     * This registers a schedule after <code>timeout</code> time on the executor and completes the <code>result</code>
     * with a <code>TimeoutException</code>
     */
    private <T> CompletableFuture<T> failAfterTimeout(long timeout, TimeUnit unit) {
        CompletableFuture<T> result = new CompletableFuture<T>();
        executor.schedule(() -> {
            log.debug("Fail on timeout: {}", timeout);
            result.completeExceptionally(new TimeoutException("Timeout"));
        }, timeout, unit);
        return result;
    }
}
