package se.torrolia.pos.peripheralservice.cashdrawer.exception;

/**
 * Runtime exception to use for checked exceptions that are thrown in spring configuration.
 */
public class MonitorBuilderException extends RuntimeException {

    /**
     * Wraps failures while building a monitor in an unchecked exception, so they can escape bean
     * methods that cannot declare checked exceptions.
     */
    private static final long serialVersionUID = -8278743331896201555L;

    /**
     * Creates a new instance with a given message.
     *
     * @param message The message to be attached to the exception.
     */
    public MonitorBuilderException(String message) {
        super(message);
    }

    /**
     * Creates a new instance with a given message and {@link Throwable} cause.
     *
     * @param message The message of the exception.
     * @param cause The {@link Throwable} to wrap as exception cause.
     */
    public MonitorBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
