/*
 * Handles a combined open-and-close request by handing the whole sequence to
 * openCashDrawerAndWaitForClose. It maps the resulting state to a reply with the drawer status and
 * its state duration.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * Handler for open and close requests.
 */
@Component
public class OpenAndCloseHandler extends AbstractCashDrawerMessageHandler {

    /**
     * This constructor provides the logger of the handler.
     */
    public OpenAndCloseHandler() {
        super(LoggerFactory.getLogger(OpenAndCloseHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.OPEN_AND_CLOSE.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // The reply is sent only when this future completes. If the future fails, processResponse
        // sends an error reply instead.
        return cashDrawerService.openCashDrawerAndWaitForClose()
            .thenApply(this::buildStatusAndOpenedTimeResponseMessage);
    }
}
