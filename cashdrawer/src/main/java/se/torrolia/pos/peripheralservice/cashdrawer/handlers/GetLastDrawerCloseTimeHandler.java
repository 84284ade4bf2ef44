/*
 * Answers last-close-time requests synchronously: the service's Date is turned into local
 * date-time text and returned in an already completed reply future.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Handler for last drawer close time requests.
 */
@Component
public class GetLastDrawerCloseTimeHandler extends AbstractCashDrawerMessageHandler {

    /**
     * ISO_LOCAL_DATE_TIME prints no zone or offset, so the text is wall-clock time in the host's
     * default zone. Fractional seconds appear only when the milliseconds are non-zero.
     */
    protected DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    /**
     * This constructor provides the logger of the handler.
     */
    public GetLastDrawerCloseTimeHandler() {
        super(LoggerFactory.getLogger(GetLastDrawerCloseTimeHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.GET_LAST_DRAWER_CLOSE_TIME.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        Date lastDrawerCloseTime = cashDrawerService.getLastDrawerCloseTime();
        // The zone must be attached because an Instant has no date fields of its own, and
        // formatting it with a local formatter that has no zone throws
        // UnsupportedTemporalTypeException.
        String formattedDate = formatter.withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(lastDrawerCloseTime.getTime()));
        // The time is sent under the shared LastOpenedTime key.
        RemoteMessage remoteMessage = RemoteMessageBuilder.okMessage()
            .addPayloadProperty(PAYLOAD_OPENED_TIME, formattedDate);
        return CompletableFuture.completedFuture(remoteMessage);
    }
}
