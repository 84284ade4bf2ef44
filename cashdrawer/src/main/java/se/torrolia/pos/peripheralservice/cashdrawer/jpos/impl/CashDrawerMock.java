/*
 * Simulates a drawer that moves. openDrawer and waitForDrawerClose each set the shared state to
 * UNKNOWN at once and schedule the final OPEN or CLOSED state 10 ms later on the executor. Both
 * calls return immediately, so a caller polling getDrawerOpened sees false until the task runs.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jpos.JposException;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;

public class CashDrawerMock extends AbstractCashDrawerMock {

    /**
     * One worker thread, so the scheduled state changes run in the order scheduled. It is a daemon
     * thread, so it does not keep the JVM running.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, task -> {
        Thread thread = new Thread(task, "cashdrawer-mock");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Example: after openDrawer at t=0, getDrawerOpened reads false until about t=10 ms and true
     * after that.
     */
    private static final long DRAWER_CHANGE_STATE_DELAY_MS = 10L;

    @Override
    public void openDrawer() throws JposException {
        super.openDrawer();
        this.state.setState(CashDrawerStateEnum.UNKNOWN);
        executor.schedule(
                () -> this.state.setState(CashDrawerStateEnum.OPEN),
                DRAWER_CHANGE_STATE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        super.waitForDrawerClose(beepTimeout, beepFrequency, beepDuration, beepDelay);
        // This call does not block; the CLOSED state appears only after the scheduled task runs.
        this.state.setState(CashDrawerStateEnum.UNKNOWN);
        executor.schedule(
                () -> this.state.setState(CashDrawerStateEnum.CLOSED),
                DRAWER_CHANGE_STATE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

}
