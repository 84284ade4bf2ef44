/*
 * Checked exception raised when the SCO answers a command with a NAK instead of an ACK.
 */
package se.torrolia.pos.sco.adapter.itab;

public class ScoNAKException extends Exception {

    private static final long serialVersionUID = -1114884004612297155L;

    public ScoNAKException() {
        super("SCO messaging returned NAK");
    }

    public ScoNAKException(String message) {
        super(message);
    }
}
