package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import java.util.Set;
import java.util.stream.Collectors;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.jpos.JposCashDrawer;
import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;

/**
 * Monitors the state of a cash drawer, triggered by polling or by status update events
 */
public class CashDrawerMonitor implements StatusUpdateListener, Runnable {

    /**
     * The last stored drawer state
     */
    protected CashDrawerState previousState = new CashDrawerState().setState(CashDrawerStateEnum.UNKNOWN);

    /**
     * The current drawer state
     */
    protected CashDrawerState currentState = new CashDrawerState().setState(CashDrawerStateEnum.UNKNOWN);

    /**
     * Time when the drawer was closed last
     */
    protected Long lastDrawerClosedTime;

    private static final Logger log = LoggerFactory.getLogger(CashDrawerMonitor.class);
    /**
     * Is monitoring enabled
     */
    protected boolean monitoringEnabled = false;

    /**
     * The drawer to be monitored
     */
    @Getter
    protected final JposCashDrawer drawer;

    /**
     * The cash drawer listeners
     */
    private final ListenerList<CashDrawerChangeListener> listeners = new ListenerList<>("Monitor");

    public CashDrawerMonitor(JposCashDrawer drawer) {
        log.info("[CashDrawer: Monitor] Start new Monitor");
        this.drawer = drawer;
    }

    /**
     * Adds a new change listener
     *
     * @param listener new listener
     */
    public void addListener(CashDrawerChangeListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Removes all listeners and resets the states
     */
    public void clear() {
        listeners.clear();
        previousState.setState(CashDrawerStateEnum.UNKNOWN);
        currentState.setState(CashDrawerStateEnum.UNKNOWN);
    }

    /**
     * Checks current state and notify all listeners
     */
    @Override
    public void run() {

        if (!monitoringEnabled) {
            return;
        }

        CashDrawerState newState = readCurrentDrawerState();
        // Must run before the copies below: it measures from the state about to become previous to
        // the new reading, e.g. 1000 ms start and 1050 ms read gives 50 ms.
        previousState.setStateDuration(newState.getStateStart() - currentState.getStateStart());

        previousState.copyStateFrom(currentState);
        currentState.copyStateFrom(newState);

        if (currentState.getState() == CashDrawerStateEnum.CLOSED) {
            // Refreshed on every run while the drawer stays closed, so this holds the last time it
            // was seen closed, not the moment it closed.
            lastDrawerClosedTime = System.currentTimeMillis();
        }

        if (listeners.isEmpty()) {
            return;
        }

        // previousState and currentState are reused objects that later runs overwrite, so
        // listeners receive a copy.
        CashDrawerState reportedState = new CashDrawerState();
        reportedState.copyStateFrom(currentState);

        // Select listeners
        Set<CashDrawerChangeListener> listenersToRemove = listeners.stream().filter(l -> l.isMatch(currentState.getState()))
                // Notify the matching listeners
                .map(l -> l.onChange(reportedState))
                // Collect ready listeners
                .filter(CashDrawerChangeListener::isReadyToRemoved)
                // Collect data
                .collect(Collectors.toSet());

        // And remove done listeners
        listeners.removeListeners(listenersToRemove);
    }

    /**
     * Check if the difference between the stored state and the current read state
     *
     * @param state1 previous state
     * @param state2 last read state
     * @return true if states are different
     */
    protected boolean isUpdateStateDetected(CashDrawerState state1, CashDrawerState state2) {
        return state1.isChangeStateDetected(state2);
    }

    /**
     * Is running
     */
    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    /**
     * Enable or disable monitoring
     *
     * @param enabled true to keep running
     */
    public void setMonitoringEnabled(boolean enabled) {
        this.monitoringEnabled = enabled;
    }

    /**
     * Returns the last stored drawer state
     *
     * @return Drawer state
     */
    public CashDrawerState getCurrentDrawerState() {
        return currentState;
    }

    /**
     * Returns the current drawer state by reading the JPOS data
     *
     * @return current drawer state
     */
    private CashDrawerState readCurrentDrawerState() {
        CashDrawerState state = new CashDrawerState();
        try {
            state.setEnabled(drawer.getDeviceEnabled());
            state.setState(drawer.getDrawerOpened() ? CashDrawerStateEnum.OPEN : CashDrawerStateEnum.CLOSED);
            log.debug("[CashDrawer: Monitor] Read current state: enabled [{}], opened [{}]", state.isEnabled(), state.getState().name());

        } catch (JposException e) {
            // A read failure gives UNKNOWN but keeps any enabled value read before the exception.
            state.setState(CashDrawerStateEnum.UNKNOWN);
            log.debug("[CashDrawer: Monitor] Read current state exception", e);
        }

        return state;
    }

    /**
     * Returns the timestamp of last close time
     *
     * @return last close time
     */
    public Long getLastDrawerClosedTime() {
        return lastDrawerClosedTime;
    }

    @Override
    public void statusUpdateOccurred(StatusUpdateEvent sue) {
        // Events are ignored unless monitoring is enabled, the same as polling.
        run();
    }

}
