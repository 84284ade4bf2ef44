package se.torrolia.pos.sco.adapter.itab.util;

/**
 * Thrown for a message that the adapter has no handling for.
 */
public class UnhandledMessageException extends Exception {

    /**
     * Fixed, so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 2912046517836259027L;

    public UnhandledMessageException(String message) {
        super(message);
    }
}
