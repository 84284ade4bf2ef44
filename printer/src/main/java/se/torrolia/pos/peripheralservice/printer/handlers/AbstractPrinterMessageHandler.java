/*
 * Base class for printer message handlers. processMessage logs the action, delegates to the
 * subclass's processPrinterMessage, and turns four exception types into error responses instead of
 * letting them escape; other exceptions propagate. Subclasses share the injected printer service
 * and a static map from image checksum to printer image index, which the cached bitmap and receipt
 * handlers read.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import jpos.JposConst;
import jpos.JposException;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.handlers.AbstractMessageHandler;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.PrinterService;
import se.torrolia.pos.peripheralservice.printer.exceptions.NotInCacheException;
import se.torrolia.pos.peripheralservice.printer.jpos.JposErrorMapping;

public abstract class AbstractPrinterMessageHandler extends AbstractMessageHandler {

    /**
     * Static, so every handler instance reads the same entries; keys are image checksums and
     * values are printer image indices.
     */
    protected static final Map<Long, Integer> imageMap = new HashMap<>();
    private static final String ERROR_WHEN_PROCESSING_MESSAGE = "Error when processing message.";

    @Autowired
    protected PrinterService printerService;

    protected AbstractPrinterMessageHandler(Logger log) {
        super(log);
    }

    @Override
    public String getPeripheralType() {
        return "printer";
    }

    /**
     * Maps an extended JavaPOS error to a status through JposErrorMapping, and any other error to
     * UNKNOWN_ERROR, keeping the exception message as the text.
     */
    protected RemoteMessage jposErrorResponse(JposException e) {
        // 114: extended error, details in the extended error code
        if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED) {
            return RemoteMessageBuilder.errorMessage(JposErrorMapping.fromJpos(e.getErrorCodeExtended()), e.getMessage());
        } else {
            return RemoteMessageBuilder.errorMessage(RemoteMessage.StatusCode.UNKNOWN_ERROR, e.getMessage());
        }
    }

    /**
     * Final, so every subclass gets the same logging and exception-to-status mapping.
     */
    @Override
    protected final Optional<RemoteMessage> processMessage(RemoteMessage receivedMessage) {

        if (log.isInfoEnabled()) {
            log.info(String.format("Processing %s message.", getActionName()));
        }

        try {

            return processPrinterMessage(receivedMessage);

        } catch (PeripheralException e) {
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            // Only a JposException cause with the extended code gets a specific status. Any other
            // cause, or no cause, falls through to UNKNOWN_ERROR with the wrapper's message.
            if (e.getCause() instanceof JposException) {
                JposException je = (JposException) e.getCause();
                if (je.getErrorCode() == JposConst.JPOS_E_EXTENDED) {
                    return Optional.of(RemoteMessageBuilder
                            .errorMessage(JposErrorMapping.fromJpos(je.getErrorCodeExtended()), e.getMessage()));
                }
            }

            return Optional.of(RemoteMessageBuilder
                    .errorMessage(RemoteMessage.StatusCode.UNKNOWN_ERROR, e.getMessage()));
        } catch (NotInCacheException e) {
            log.warn(e.getMessage());
            RemoteMessage responseMessage =  RemoteMessageBuilder
                    .errorMessage(RemoteMessage.StatusCode.IMAGE_NOT_IN_CACHE, e.getMessage());
            // Returns the missing checksum under ImageIndex, the same key the print requests use.
            responseMessage.addPayloadProperty("ImageIndex", e.getImageId());
            return Optional.of(responseMessage);
        } catch (NoSuchElementException e) {
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            return Optional.of(RemoteMessageBuilder
                    .errorMessage(RemoteMessage.StatusCode.MISSING_ARGUMENT, e.getMessage()));
        } catch (IllegalArgumentException e) {
            // A NumberFormatException from parsing a payload value is an IllegalArgumentException,
            // so it also lands here as BAD_ARGUMENT.
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            return Optional.of(RemoteMessageBuilder
                    .errorMessage(RemoteMessage.StatusCode.BAD_ARGUMENT, e.getMessage()));
        }

    }

    protected abstract Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage);

}
