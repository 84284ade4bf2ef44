/*
 * Cash drawer layer over the async handler base. It fixes the peripheral type to cashdrawer and
 * turns exceptions thrown synchronously by a subclass's processCashDrawerMessage into completed
 * error replies with a mapped status code. It also offers helpers that build status replies from a
 * CashDrawerState and read a timeout from the request. Subclasses supply only
 * processCashDrawerMessage and getActionName; processMessage is final, so every subclass goes
 * through this error mapping.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CompletableFuture;

import jpos.JposConst;
import jpos.JposException;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerState;
import se.torrolia.pos.peripheralservice.cashdrawer.service.CashDrawerService;
import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessagePayload;

public abstract class AbstractCashDrawerMessageHandler extends AbstractAsyncMessageHandler {

    private static final String ERROR_WHEN_PROCESSING_MESSAGE = "Error when processing message";

    @Autowired
    public CashDrawerService cashDrawerService;

    public static final String PAYLOAD_STATUS = "Status";

    public static final String PAYLOAD_OPENED_TIME = "LastOpenedTime";

    protected AbstractCashDrawerMessageHandler(Logger log) {
        super(log);
    }

    @Override
    public String getPeripheralType() {
        return "cashdrawer";
    }

    @Override
    protected final CompletableFuture<RemoteMessage> processMessage(RemoteMessage receivedMessage) {
        log.info("Processing {} message.", this.getActionName());
        // Only exceptions thrown while the future is being built are caught here. A future that
        // later completes exceptionally bypasses this mapping and is answered by processResponse
        // instead.
        try {
            return processCashDrawerMessage(receivedMessage);
        } catch (PeripheralException e) {
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            if (e.getCause() instanceof JposException) {
                JposException je = (JposException) e.getCause();
                // Extended JavaPOS error: the extended code becomes the status code
                if (je.getErrorCode() == JposConst.JPOS_E_EXTENDED) {
                    // The extended code is converted to its decimal string and looked up with
                    // StatusCode.fromCode.
                    return CompletableFuture.completedFuture(
                        RemoteMessageBuilder.errorMessage(
                            RemoteMessage.StatusCode.fromCode(String.valueOf(je.getErrorCodeExtended())),
                            e.getMessage()));
                }
            }
            // A PeripheralException with no extended JavaPOS cause ends up as UNKNOWN_ERROR.
            return CompletableFuture.completedFuture(
                RemoteMessageBuilder.errorMessage(
                    RemoteMessage.StatusCode.UNKNOWN_ERROR,
                    e.getMessage()));
        } catch (NoSuchElementException e) {
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            return CompletableFuture.completedFuture(
                RemoteMessageBuilder.errorMessage(
                    RemoteMessage.StatusCode.MISSING_ARGUMENT,
                    e.getMessage()));
        } catch (IllegalArgumentException e) {
            // NumberFormatException is a subclass of IllegalArgumentException, so a non-numeric
            // timeout such as "abc" read by getTimeoutFromRequest is answered here with
            // BAD_ARGUMENT.
            log.error(ERROR_WHEN_PROCESSING_MESSAGE, e);
            return CompletableFuture.completedFuture(
                RemoteMessageBuilder.errorMessage(
                    RemoteMessage.StatusCode.BAD_ARGUMENT,
                    e.getMessage()));
        }
    }

    protected abstract CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage);

    protected RemoteMessage buildStatusResponseMessage(CashDrawerState s) {
        return RemoteMessageBuilder.okMessage()
                .addPayloadProperty(PAYLOAD_STATUS, s.getState().toString());
    }

    protected RemoteMessage buildStatusAndOpenedTimeResponseMessage(CashDrawerState s) {
        // Builds on buildStatusResponseMessage and adds the state duration as a decimal string
        // under LastOpenedTime.
        return buildStatusResponseMessage(s)
                .addPayloadProperty(PAYLOAD_OPENED_TIME, String.valueOf(s.getStateDuration()));
    }

    protected Long getTimeoutFromRequest(RemoteMessage receivedMessage) {
        RemoteMessagePayload payload = receivedMessage.getPayload();
        Map<String, String> properties = payload.getProperties();
        // A request without a timeout property yields 0 rather than an error.
        return Long.valueOf(properties.getOrDefault("timeout", "0"));
    }
}
