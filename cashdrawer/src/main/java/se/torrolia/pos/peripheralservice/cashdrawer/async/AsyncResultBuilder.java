/*
 * Fluent builder for AsyncResult: start with detectingStateChangeTo and the awaited state, chain
 * the optional delay, timeout and executor setters, then finish with buildWithMonitor. That call
 * stores the monitor and passes this builder to the AsyncResult constructor, which copies the
 * values through the getters.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.async;

import java.util.concurrent.ScheduledExecutorService;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerMonitor;

public class AsyncResultBuilder {
    /**
     * Zero for both means no start delay and no timeout, since AsyncResult only adds a timeout
     * when the value is above zero.
     */
    private long preExecuteDelayMs = 0;
    private long postExecuteTimeoutMs = 0;
    private final CashDrawerStateEnum awaitingState;
    private CashDrawerMonitor monitor;
    /**
     * There is no default executor: withExecutor must be called before getAsyncResult is used, or
     * scheduling hits a null executor.
     */
    private ScheduledExecutorService executor;

    private AsyncResultBuilder(CashDrawerStateEnum state) {
        this.awaitingState = state;
    }

    public static AsyncResultBuilder detectingStateChangeTo(CashDrawerStateEnum state) {
        return new AsyncResultBuilder(state);
    }

    public AsyncResultBuilder withStartDelay(long delayMs) {
        this.preExecuteDelayMs = delayMs;
        return this;
    }

    public AsyncResultBuilder withTimeout(long timeoutMs) {
        this.postExecuteTimeoutMs = timeoutMs;
        return this;
    }

    public AsyncResultBuilder withExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
        return this;
    }

    public AsyncResult buildWithMonitor(CashDrawerMonitor monitor) {
        this.monitor = monitor;
        return new AsyncResult(this);
    }

    public long getPreExecuteDelayMs() {
        return preExecuteDelayMs;
    }

    public long getPostExecuteTimeoutMs() {
        return postExecuteTimeoutMs;
    }

    public CashDrawerStateEnum getAwaitingState() {
        return awaitingState;
    }

    public CashDrawerMonitor getMonitor() {
        return monitor;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }
}
