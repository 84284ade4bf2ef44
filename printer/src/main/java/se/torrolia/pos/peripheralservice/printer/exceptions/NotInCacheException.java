/*
 * Unchecked exception signalling that a requested cached image is missing; only the
 * message-and-imageId constructor fills imageId, and the other constructors leave it null.
 */
package se.torrolia.pos.peripheralservice.printer.exceptions;

public class NotInCacheException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String imageId;

    public NotInCacheException(String message) {
        super(message);
    }

    public NotInCacheException(Throwable cause) {
        super(cause);
    }

    public NotInCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotInCacheException(String message, String imageId) {
        super(message);
        this.imageId = imageId;
    }

    public String getImageId() {
        return this.imageId;
    }

}
