package se.torrolia.pos.sco.adapter.type;

/**
 * The session changes the adapter asks for: start, pay, end, and end pay (back from pay to open).
 */
public enum SessionStateTransition {
    START,
    PAY,
    END,
    /**
     * Unlike END, ENDPAY keeps the session, taking it from pay back to open.
     */
    ENDPAY
}
