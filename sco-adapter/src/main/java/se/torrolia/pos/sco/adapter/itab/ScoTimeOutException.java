/*
 * Checked exception for an SCO reply that did not arrive in time; throwIt raises the
 * default-message instance in one statement.
 */
package se.torrolia.pos.sco.adapter.itab;

public class ScoTimeOutException extends Exception {

    private static final long serialVersionUID = 4907050934414406293L;

    public ScoTimeOutException() {
        super("A timeout has occurred");
    }

    public ScoTimeOutException(String message) {
        super(message);
    }

    public static void throwIt() throws ScoTimeOutException {
        throw new ScoTimeOutException();
    }
}
