package se.torrolia.pos.peripheralservice.core.exceptions;

/**
 * An exception from the service.
 */
public class PeripheralException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with a message.
     * 
     * @param message the message.
     */
    public PeripheralException(String message) {
        // Message-only form, for failures that have no underlying exception.
        super(message);
    }

    /**
     * Constructor with a cause.
     * 
     * @param cause cause of the exception
     */
    public PeripheralException(Throwable cause) {
        // Wraps a checked or lower-level failure as unchecked; the message comes from the cause.
        super(cause);
    }

    /**
     * Constructor with a cause and message.
     * 
     * @param message the message.
     * @param cause the failing exception
     */
    public PeripheralException(String message, Throwable cause) {
        super(message, cause);
    }

}
