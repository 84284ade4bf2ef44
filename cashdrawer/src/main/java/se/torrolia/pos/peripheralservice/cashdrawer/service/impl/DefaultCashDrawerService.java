package se.torrolia.pos.peripheralservice.cashdrawer.service.impl;

import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ScheduledExecutorService;

import jpos.JposException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.peripheralservice.cashdrawer.async.AsyncResultBuilder;
import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl.CashDrawerConfiguration;
import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;
import se.torrolia.pos.peripheralservice.cashdrawer.monitor.CashDrawerMonitor;
import se.torrolia.pos.peripheralservice.cashdrawer.service.CashDrawerService;
import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.models.DefaultPeripheralInfo;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;

public class DefaultCashDrawerService implements CashDrawerService
{
    private final Logger log =
            LoggerFactory.getLogger(DefaultCashDrawerService.class);

    protected final CashDrawerConfiguration cashDrawerConfiguration;

    protected final JposCashDrawer drawer;

    protected final CashDrawerMonitor monitor;
    protected ScheduledExecutorService executor;

    protected boolean isDrawerMonitoringEnabled()
    {
        return this.monitor.isMonitoringEnabled();
    }

    protected boolean isDrawerOpened()
    {
        return CashDrawerStateEnum.OPEN == this.monitor.getCurrentDrawerState().getState();
    }

    protected boolean isDrawerClosed()
    {
        return CashDrawerStateEnum.CLOSED == this.monitor.getCurrentDrawerState().getState();
    }

    public DefaultCashDrawerService(CashDrawerMonitor monitor, ScheduledExecutorService executor, CashDrawerConfiguration cashDrawerConfiguration, JposCashDrawer drawer)
    {
        this.executor = executor;
        this.monitor = monitor;
        this.cashDrawerConfiguration = cashDrawerConfiguration;
        this.drawer = drawer;
    }

    @Override
    public boolean isOpen() throws PeripheralException
    {
        log.info("isOpen(): {}", isDrawerOpened());

        // The drawer hardware is queried only when the monitor already tracks OPEN. A tracked
        // CLOSED or any other state returns false without touching the device, so a JposException
        // can only arise on the OPEN path.
        if (isDrawerOpened())
        {
            try
            {
                return this.drawer.getDrawerOpened();
            }
            catch (JposException e)
            {
                log.error("[CashDrawer: Is open] Open check failed", e);
                throw new PeripheralException("Failed to check drawer", e);
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public PeripheralInfo getPeripheralInfo()
    {
        // Without monitoring the device is not open and claimed, so the info getters would fail. A
        // failed connect is only logged, and the getters then raise the JposException that is
        // wrapped below.
        if (!this.isDrawerMonitoringEnabled())
        {
            this.connectCashDrawerIfNeeded();
        }

        try
        {
            final String deviceControlDescription = drawer.getDeviceControlDescription();
            final int deviceControlVersion = drawer.getDeviceControlVersion();
            final String deviceServiceDescription = drawer.getDeviceServiceDescription();
            final int deviceServiceVersion = drawer.getDeviceServiceVersion();
            final String physicalDeviceName = drawer.getPhysicalDeviceName();
            final String physicalDeviceDescription = drawer.getPhysicalDeviceDescription();

            final PeripheralInfo result = new DefaultPeripheralInfo(deviceControlDescription, deviceControlVersion,
                    deviceServiceDescription, deviceServiceVersion, physicalDeviceName, physicalDeviceDescription);

            logPeripheralInfo(result);

            return result;
        }
        catch (JposException e)
        {
            throw new PeripheralException(e);
        }       
    }

    private void logPeripheralInfo(PeripheralInfo peripheralInfo)
    {
        log.info("Device control description: {}", peripheralInfo.getDeviceControlDescription());
        log.info("Device control version: {}", peripheralInfo.getDeviceControlVersion());
        log.info("Device Service description: {}", peripheralInfo.getDeviceServiceDescription());
        log.info("Device Service version: {}", peripheralInfo.getDeviceServiceVersion());
        log.info("Physical device name: {}", peripheralInfo.getPhysicalDeviceName());
        log.info("Physical device description: {}", peripheralInfo.getPhysicalDeviceDescription());
    }

    @Override
    public boolean getCapStatus() throws PeripheralException {
        try {
            return drawer.getCapStatus();
        } catch (JposException e) {
            throw new PeripheralException(e);
        }
    }

    /**
     * Monitoring is treated as the sign of a live connection. Its flag is set only after open,
     * claim and enable have all succeeded, so a partial connect never looks connected. On failure
     * the error is logged and not rethrown; disconnect does nothing because monitoring is still
     * off, so the device is closed here, and the next connect can open it again.
     */
    protected void connectCashDrawerIfNeeded()
    {
        if (isDrawerMonitoringEnabled())
        {
            // Already connected
            return;
        }

        String cashDrawerLogicalName = cashDrawerConfiguration.getCashdrawerLogicalName();

        try
        {
            // Open the connection to the drawer
            this.drawer.open(cashDrawerLogicalName);
            
            // Claim the drawer
            this.drawer.claim(5000);
            
            // Enable the device
            this.drawer.setDeviceEnabled(true);
            
            // Enable monitoring
            this.monitor.setMonitoringEnabled(true);

            log.info("[CashDrawer: Connect] Device created: {}", cashDrawerLogicalName);
        }
        catch (JposException e)
        {
            log.error("[CashDrawer: Connect] Could not connect to the cash drawer: " + cashDrawerLogicalName, e);
            disconnectCashDrawer();
            try
            {
                this.drawer.close();
            }
            catch (JposException closeException)
            {
                log.debug("[CashDrawer: Connect] Close after the failed connect", closeException);
            }
        }
    }

    protected void disconnectCashDrawer()
    {
        log.debug("[CashDrawer: Disconnect]");

        try
        {
            // Teardown runs only while monitoring is on, mirroring connect. Monitoring is switched
            // off and cleared before the listener is removed and the device is released, so no
            // stale state stays readable afterward.
            if (this.isDrawerMonitoringEnabled())
            {
                // Disable monitoring
                this.monitor.setMonitoringEnabled(false);

                // Clear the last drawer states
                this.monitor.clear();

                try
                {
                    // Remove the listener
                    this.drawer.removeStatusUpdateListener(this.monitor);

                    // Disable the device
                    this.drawer.setDeviceEnabled(false);
                }
                finally
                {
                    // Remove the connection, also when the steps before failed
                    this.drawer.close();
                }
            }
        }
        catch (JposException e)
        {
            log.error("[CashDrawer: Disconnect] Failure", e);
        }
    }

    /**
     * The drawer is connected and then told to open, and the returned future waits for the monitor
     * to report OPEN. If the open command fails, the drawer is disconnected so the next call
     * reconnects from scratch.
     */
    protected CompletableFuture<CashDrawerState> openInternal(long openTimeOutDelayMs) throws PeripheralException
    {
        // Start by connecting to the drawer
        try
        {
            // Make sure the connection is open
            this.connectCashDrawerIfNeeded();

            this.drawer.openDrawer();

            return monitorDrawerOpenState(openTimeOutDelayMs);
        }
        catch (JposException e)
        {
            log.error("[CashDrawer: Open] Exception catched", e);
            disconnectCashDrawer();

            throw new PeripheralException("Failed to open cash drawer", e);
        }
    }

    /**
     * Returns a {@link CompletableFuture} that will complete when it has been detected that the drawer has changed state to
     * {@link CashDrawerStateEnum#OPEN} or if an error occurs.
     *
     * @param timeoutMs
     *            the number of milliseconds to wait for the future to complete
     * @return cash drawer state, after it has successfully transitioned to {@link CashDrawerStateEnum#OPEN}.
     */
    private CompletableFuture<CashDrawerState> monitorDrawerOpenState(long timeoutMs)
    {
        return monitorDrawerChangeState(CashDrawerStateEnum.OPEN, timeoutMs);
    }

    /**
     * Returns a {@link CompletableFuture} that will complete when it has been detected that the drawer has changed state to
     * {@link CashDrawerStateEnum#CLOSED} or if an error occurs.
     *
     * @param timeoutMs
     *            the number of milliseconds to wait for the future to complete
     * @return cash drawer future which is completed as soon as the drawer has been closed or if timed out.
     */
    private CompletableFuture<CashDrawerState> monitorDrawerCloseState(long timeoutMs)
    {
        return monitorDrawerChangeState(CashDrawerStateEnum.CLOSED, timeoutMs);
    }

    /**
     * Returns a {@link CompletableFuture} that will complete when it has been detected that the drawer's state has
     * changed to the supplied state or if an error occurs.
     *
     * @param stateChange
     *            the expected state to monitor
     * @param timeoutMs
     *            the number of milliseconds to wait for the future to complete
     * @return a completable future with the current cash drawer state, which has successfully transitioned to the
     *         supplied state.
     */
    private CompletableFuture<CashDrawerState> monitorDrawerChangeState(CashDrawerStateEnum stateChange,
                                                                        long timeoutMs)
    {
        // Every state-change wait shares the injected executor and the one monitor, so concurrent
        // waits watch the same state stream.
        return AsyncResultBuilder.detectingStateChangeTo(stateChange)
                .withTimeout(timeoutMs)
                .withExecutor(executor)
                .buildWithMonitor(monitor)
                .getAsyncResult();
    }

    @Override
    public CompletableFuture<CashDrawerState> openCashDrawer() throws PeripheralException
    {
        // A zero timeout is passed on to the AsyncResultBuilder, whose meaning for zero is defined
        // there.
        return openInternal(0L);
    }

    @Override
    public CompletableFuture<CashDrawerState> openCashDrawer(long timeoutMs) throws PeripheralException
    {
        return openInternal(timeoutMs);
    }

    @Override
    public CompletableFuture<CashDrawerState> closeCashDrawer() throws PeripheralException
    {
        return closeCashDrawer(0L);
    }

    @Override
    public CompletableFuture<CashDrawerState> closeCashDrawer(boolean openDrawerDelay) throws PeripheralException
    {
        // true uses the configured open drawer delay, and false uses zero.
        return closeCashDrawer(openDrawerDelay ? cashDrawerConfiguration.getOpenDrawerDelayMs() : 0L);
    }

    @Override
    public CompletableFuture<CashDrawerState> closeCashDrawer(long drawerDelayMs) throws PeripheralException
    {
        // If connecting fails, the beep call below raises a JposException, which leads to a
        // disconnect and a PeripheralException.
        this.connectCashDrawerIfNeeded();

        try
        {
            // The beep timeout, frequency, duration and delay are all taken from configuration.
            // The future below then completes when the monitor reports CLOSED, or when
            // drawerDelayMs runs out.
            this.drawer.waitForDrawerClose(cashDrawerConfiguration.getBeepTimeoutMs(),
                    cashDrawerConfiguration.getBeepFrequencyHz(),
                    cashDrawerConfiguration.getBeepDurationMs(),
                    cashDrawerConfiguration.getBeepDelayMs());

            // Waits for the closing of the drawer
            return monitorDrawerCloseState(drawerDelayMs);
        }
        catch (JposException e)
        {
            log.error("[CashDrawer: Close] Exception caught", e);

            disconnectCashDrawer();

            throw new PeripheralException("Failed to close cash drawer", e);
        }
    }

    @Override
    public CashDrawerState state() throws PeripheralException {
        return this.monitor.getCurrentDrawerState();
    }

    @Override
    public Date getLastDrawerCloseTime() {
        Long lastDrawerClosedTime = this.monitor.getLastDrawerClosedTime();
        // The monitor reports null when no close has been recorded, and null is returned as is
        // rather than wrapped in a Date.
        return lastDrawerClosedTime == null ? null : new Date(lastDrawerClosedTime);
    }

    @Override
    public CompletableFuture<CashDrawerState> openCashDrawerAndWaitForClose() throws PeripheralException {
        // The order is open, then map any open failure to a state, then wait for close. Because
        // handle sits before thenCompose, a failed open does not skip the close wait. A
        // PeripheralException from the synchronous open or close call is still thrown and never
        // reaches the handlers.
        return openCashDrawer()
                .handle(this::setStatus)
                .thenCompose(this::closeCashDrawer);
    }

    /**
     * Runs as the handle stage after opening, so it sees either a state or a failure. On failure
     * the open outcome is forced to OPEN or CLOSED by the always-consider-open-successful setting,
     * so the close step still runs. A failed stage has no state, so the outcome is a new one.
     */
    private CashDrawerState setStatus(CashDrawerState s, Throwable e) {
        if (e != null) {
            return new CashDrawerState().setState(cashDrawerConfiguration.isAlwaysConsiderOpenSuccessful() ? CashDrawerStateEnum.OPEN : CashDrawerStateEnum.CLOSED);
        }
        return s;
    }

    /**
     * Unlike the public closeCashDrawer overloads, this one ignores the open state it is given and
     * always waits with a zero delay. Because openCashDrawerAndWaitForClose composes on it, a
     * failed close is mapped to OPEN or CLOSED by the same setting as a failed open.
     */
    private CompletionStage<CashDrawerState> closeCashDrawer(CashDrawerState openState) {
        return closeCashDrawer()
                .handle(this::setStatus);
    }

    public CashDrawerMonitor getMonitor(){
        return monitor;
    }
}
