package se.torrolia.pos.peripheralservice.cashdrawer.exception;

/**
 * Runtime exception to use for checked exceptions that are thrown in spring configuration.
 */
public class RuntimeJposException extends RuntimeException {

    /**
     * Unchecked wrapper for JavaPOS failures raised where checked exceptions cannot be declared.
     */
    private static final long serialVersionUID = -8278743331896201555L;

    /**
     * Creates a new instance with a given message.
     *
     * @param message The message to be attached to the exception.
     */
    public RuntimeJposException(String message) {
        super(message);
    }

    /**
     * Creates a new instance with a given message and {@link Throwable} cause.
     *
     * @param message The message of the exception.
     * @param cause The {@link Throwable} to wrap as exception cause.
     */
    public RuntimeJposException(String message, Throwable cause) {
        super(message, cause);
    }
}
