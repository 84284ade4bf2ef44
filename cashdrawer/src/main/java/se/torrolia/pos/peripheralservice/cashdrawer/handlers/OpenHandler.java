/*
 * Answers the cash drawer open action: the inherited message flow calls processCashDrawerMessage,
 * which opens the drawer through the shared cashDrawerService and turns its future into a status
 * reply.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

@Component
public class OpenHandler extends AbstractCashDrawerMessageHandler {

    public OpenHandler() {
        super(LoggerFactory.getLogger(OpenHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.OPEN.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // The request body is not read, and the reply is built only after the open future
        // completes.
        return cashDrawerService.openCashDrawer()
                .thenApply(this::buildStatusResponseMessage);
    }
}
