/*
 * Answers whether the drawer is open with a single synchronous service query. It logs the result
 * and returns it under IsOpen as true or false in an already completed future.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Handler for requests that informs if the cash drawer is open.
 */
@Component
public class IsOpenHandler extends AbstractCashDrawerMessageHandler {

    /**
     * This constructor provides the logger of the handler.
     */
    public IsOpenHandler() {
        super(LoggerFactory.getLogger(IsOpenHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.IS_OPEN.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // No state wait or timeout applies here, so the reply reflects the service's answer at the
        // moment the request is handled.
        boolean isOpen = cashDrawerService.isOpen();
        log.info("isOpen status: {}", isOpen);
        return CompletableFuture.completedFuture(
                RemoteMessageBuilder.okMessage()
                        .addPayloadProperty("IsOpen", String.valueOf(isOpen))
        );
    }
}
