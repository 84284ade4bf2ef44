/*
 * Wraps a future with a filter on drawer states, so a monitor can complete the future once, with
 * the first reading whose state passes the filter. Once the future is done, the listener stops
 * matching and is ready for removal.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;

public class CashDrawerChangeListener {

    private final Predicate<CashDrawerStateEnum> filter;
    private final CompletableFuture<CashDrawerState> result;

    public CashDrawerChangeListener(CompletableFuture<CashDrawerState> result, Predicate<CashDrawerStateEnum> filter) {
        this.result = result;
        this.filter = filter;
    }

    public boolean isMatch(CashDrawerStateEnum change) {
        return !result.isDone() && filter.test(change);
    }

    public boolean isReadyToRemoved() {
        return result.isDone();
    }

    /**
     * Calling complete on a future that is already done has no effect, so only the first matching
     * state reaches the waiting caller. Returning this lets a stream map and then test
     * isReadyToRemoved.
     */
    public CashDrawerChangeListener onChange(CashDrawerState state) {
        result.complete(state);
        return this;
    }
}
