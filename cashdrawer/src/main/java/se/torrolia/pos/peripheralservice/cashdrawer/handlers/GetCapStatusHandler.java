/*
 * Answers capability status requests synchronously. It queries the service once and wraps the
 * boolean in an already completed future, so no waiting or timeout is involved.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Handler for cap status request.
 */
@Component
public class GetCapStatusHandler extends AbstractCashDrawerMessageHandler {

    /**
     * This is the key under which the reply carries the flag as the text true or false.
     */
    protected static final String PAYLOAD_CAP_STATUS = "CapStatus";

    /**
     * This constructor provides the logger of the handler.
     */
    public GetCapStatusHandler() {
        super(LoggerFactory.getLogger(PeripheralInfoHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.GET_CAP_STATUS.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {
        boolean capStatus = cashDrawerService.getCapStatus();
        RemoteMessage response = RemoteMessageBuilder.okMessage()
            .addPayloadProperty(PAYLOAD_CAP_STATUS, Boolean.toString(capStatus));
        return CompletableFuture.completedFuture(response);
    }
}
