/*
 * Handles close requests that carry a timeout. It passes the request's timeout to the service and
 * replies with the drawer status and its state duration once the service future completes.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * Handler for close requests with timeout requests.
 */
@Component
public class CloseWithTimeoutHandler extends AbstractCashDrawerMessageHandler {

    /**
     * This constructor provides the logger of the handler.
     */
    public CloseWithTimeoutHandler() {
        super(LoggerFactory.getLogger(CloseWithTimeoutHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.CLOSE_TIMEOUT.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // A missing timeout becomes 0, and a non-numeric one throws and is answered by the base
        // class with BAD_ARGUMENT.
        Long timeout = getTimeoutFromRequest(receivedMessage);
        return cashDrawerService.closeCashDrawer(timeout)
                .thenApply(this::buildStatusAndOpenedTimeResponseMessage);
    }
}
