package se.torrolia.pos.sco.adapter.type;

/**
 * The state of the unit as read from a "Session state" reply.
 */
public class ScoState {

    /**
     * The three enum fields may be null as passed in. blocked is primitive, so it is always true
     * or false.
     */
    private final SessionState sessionState;
    private final ScoMode scoMode;
    private final TunnelProcessing tunnelProcessing;
    private final boolean blocked;

    /**
     * Stores its arguments as given, with no check.
     */
    public ScoState(SessionState sessionState, ScoMode scoMode, TunnelProcessing tunnelProcessing, boolean blocked) {
        this.sessionState = sessionState;
        this.scoMode = scoMode;
        this.tunnelProcessing = tunnelProcessing;
        this.blocked = blocked;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public ScoMode getScoMode() {
        return scoMode;
    }

    public TunnelProcessing getTunnelProcessing() {
        return tunnelProcessing;
    }

    /**
     * Whether the unit reported itself blocked.
     */
    public boolean isBlocked() {
        return blocked;
    }
}
