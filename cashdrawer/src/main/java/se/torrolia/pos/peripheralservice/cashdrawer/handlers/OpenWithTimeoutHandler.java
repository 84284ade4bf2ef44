/*
 * Answers the open-with-timeout action: it reads a timeout from the request, passes it to the
 * service's timed open, and replies with status and opened time once that future completes.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

@Component
public class OpenWithTimeoutHandler extends AbstractCashDrawerMessageHandler {

    public OpenWithTimeoutHandler() {
        super(LoggerFactory.getLogger(OpenWithTimeoutHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.OPEN_TIMEOUT.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // The boxed Long from the inherited helper is used as is, with no default or range check
        // here.
        Long timeout = getTimeoutFromRequest(receivedMessage);
        return cashDrawerService.openCashDrawer(timeout)
                .thenApply(this::buildStatusAndOpenedTimeResponseMessage);
    }

}
