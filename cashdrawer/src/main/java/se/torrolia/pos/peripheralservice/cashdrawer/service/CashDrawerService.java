package se.torrolia.pos.peripheralservice.cashdrawer.service;

import java.util.Date;
import java.util.concurrent.CompletableFuture;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;
import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;

/**
 * Contract for cash drawers.
 *
 */
public interface CashDrawerService
{
    /**
     * Reads current information about the cash drawer. The cash drawer does not need
     * to be claimed first.
     *
     * @return an instance {@link PeripheralInfo} holding information about the peripheral.
     */
    PeripheralInfo getPeripheralInfo();

    /**
     * Retrieve the last time the cash drawer were closed or {@code null} if not known.
     * 
     * @return the timestamp of the last time the cash drawer were closed.
     */
    Date getLastDrawerCloseTime();

    /**
     * Gets the current state of the cash drawer as tracked by the internal monitor, i.e. no
     * queries to the actual peripheral will be done.
     *
     * @return the current state of the drawer.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CashDrawerState state() throws PeripheralException;

    /**
     * Complex asynchronous operation to open the cash drawer.
     * 
     * @return the cash drawer state after the operation has completed.
     * @throws PeripheralException if a general failure in the service has occurred.
     * @see #openCashDrawer(long)
     */
    CompletableFuture<CashDrawerState> openCashDrawer() throws PeripheralException;
    
    /**
     * Complex asynchronous operation to open the cash drawer with a timeout for detecting that the drawer
     * has been opened.
     *
     * @param openTimeOutDelayMs
     *            the number of milliseconds to wait for the drawer to change state to open.
     * @return the cash drawer state after the operation has completed.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CompletableFuture<CashDrawerState> openCashDrawer(long openTimeOutDelayMs) throws PeripheralException;

    /**
     * This method calls openCashDrawer and then waits for the drawer to be closed.
     * The returned completable future contains information whether the operation was successful or not.
     * Errors from JposExceptions/JposError are not handled.
     *
     * @return cash drawer state.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CompletableFuture<CashDrawerState> openCashDrawerAndWaitForClose() throws PeripheralException;
    
    /**
     * Returns whether the cash drawer is open.
     * 
     * @return true if the cash drawer is open.
     * @throws PeripheralException if the check of the drawer fails.
     */
    boolean isOpen() throws PeripheralException;

    /**
     * Asynchronous operation to close the drawer.
     *
     * @return the cash drawer state after the operation has completed.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CompletableFuture<CashDrawerState> closeCashDrawer() throws PeripheralException;

    /**
     * Asynchronous operation to close the drawer.
     *
     * @param openDrawerDelay true to use the configured open drawer delay as timeout, false
     *                        for no delay
     * @return the cash drawer state after the operation has completed.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CompletableFuture<CashDrawerState> closeCashDrawer(boolean openDrawerDelay) throws PeripheralException;

    /**
     * Asynchronous operation to close the drawer.
     *
     * @param drawerDelayMs timeout for the completable future.
     * @return the cash drawer state after the operation has completed.
     * @throws PeripheralException if a general failure in the service has occurred.
     */
    CompletableFuture<CashDrawerState> closeCashDrawer(long drawerDelayMs) throws PeripheralException;

    /**
     * Reads the status capability of the cash drawer.
     *
     * @return the status capability reported by the drawer.
     * @throws PeripheralException if the capability could not be read.
     */
    boolean getCapStatus() throws PeripheralException;
}
