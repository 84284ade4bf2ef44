/*
 * Signals that the SCO link is down; because it extends ScoTimeOutException, code that catches
 * timeouts also catches it.
 */
package se.torrolia.pos.sco.adapter.itab;

public class ItabConnectionException extends ScoTimeOutException {

    private static final long serialVersionUID = 8428863997371703182L;

    public ItabConnectionException() {
        super("SCO could not connect");
    }

    public ItabConnectionException(String message) {
        super(message);
    }

}
