package se.torrolia.pos.peripheralservice.cashdrawer.models;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateChangeEnum;
import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerStateEnum;

@Accessors(chain = true)
public class CashDrawerState {

    /**
     * Last main state of the drawer
     */
    @Getter
    @Setter
    private CashDrawerStateEnum state = CashDrawerStateEnum.UNKNOWN;

    /**
     * Time when the state was read, or when it began for a holder that copies later readings
     */
    @Getter
    private long stateStart = System.currentTimeMillis();

    /**
     * Duration of the state, milliseconds
     */
    @Getter
    @Setter
    private long stateDuration = 0;

    /**
     * Is device enabled
     */
    @Getter
    @Setter
    private boolean enabled = true;

    /**
     * Is cap status enabled
     */
    @Getter
    @Setter
    private boolean capStatus = true;

    /**
     * Is device claimed
     */
    @Getter
    @Setter
    private boolean claimed = true;

    /**
     * Copies state and enabled; stateStart is taken over only when the state changes, so a
     * long-lived holder keeps the time its current state began.
     */
    public void copyStateFrom(CashDrawerState other) {
        if (state != other.getState()) {
            stateStart = other.getStateStart();
        }
        state = other.getState();
        enabled = other.isEnabled();
    }

    /**
     * A null argument counts as no change. Only enabled and state are compared; capStatus, claimed
     * and duration are ignored.
     */
    public boolean isChangeStateDetected(CashDrawerState other) {
        if (other == null) {
            return false;
        }

        if (enabled != other.enabled) {
            return true;
        }

        return state != other.state;
    }

    /**
     * Returns the CashDrawer change type
     *
     * @param previous previous cash drawer state
     * @return Set of detected cash drawer change types
     */
    public Set<CashDrawerStateChangeEnum> getStateChangesDetected(CashDrawerState previous) {
        // Returns an immutable empty set for null, but a mutable HashSet otherwise.
        if (previous == null) {
            return Collections.emptySet();
        }

        Set<CashDrawerStateChangeEnum> changes = new HashSet<>();
        if (enabled != previous.enabled) {
            changes.add(previous.enabled ? CashDrawerStateChangeEnum.DISABLING : CashDrawerStateChangeEnum.ENABLING);
        }

        if (state != previous.state) {
            // Any change to OPEN or away from CLOSED, including to UNKNOWN, is reported as
            // OPENING; every other change, including OPEN to UNKNOWN, is reported as CLOSING.
            changes.add(state == CashDrawerStateEnum.OPEN || previous.state == CashDrawerStateEnum.CLOSED
                    ? CashDrawerStateChangeEnum.OPENING : CashDrawerStateChangeEnum.CLOSING);
        }

        return changes;
    }
}
