package se.torrolia.pos.sco.adapter.type;

/**
 * The state of the EasyFlow tunnel. The constant names are the wire values of the tunnel_processing element.
 */
public enum TunnelProcessing {
    /**
     * There is no UNKNOWN constant, so any other wire value has no match here.
     */
    HALTED,
    PAUSING,
    RUNNING,
    PAUSED
}
