/*
 * Handles close requests by reading an optional useDelay flag from the request payload, asking the
 * service to close the drawer and replying with the resulting drawer status.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * Handler for close requests.
 */
@Component
public class CloseHandler extends AbstractCashDrawerMessageHandler {

    /**
     * This constructor provides the logger of the handler.
     */
    public CloseHandler() {
        super(LoggerFactory.getLogger(CloseHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.CLOSE.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        // A null payload, null properties or a missing key all give false. Boolean.valueOf ignores
        // case, so "TRUE" gives true while "yes" or "1" gives false.
        boolean useDelay = Optional.ofNullable(receivedMessage.getPayload())
                .flatMap(p -> Optional.ofNullable(p.getProperties()))
                .map(p -> p.getOrDefault("useDelay", "false"))
                .map(Boolean::valueOf)
                .orElse(false);
        return cashDrawerService.closeCashDrawer(useDelay)
                .thenApply(this::buildStatusResponseMessage);
    }
}
