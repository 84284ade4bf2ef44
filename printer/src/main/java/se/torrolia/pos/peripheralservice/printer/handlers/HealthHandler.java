/*
 * Replies to a health request with the printer service's health text, placed under the Health
 * payload property of an ok message. The incoming message is not read, and exceptions from the
 * service are mapped to error replies by the base class.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class HealthHandler extends AbstractPrinterMessageHandler {

    public HealthHandler() {
        super(LoggerFactory.getLogger(HealthHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.HEALTH.getName();
    }

    @Override
    protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        String healthResponse = printerService.getHealthText();

        RemoteMessage response = RemoteMessageBuilder.okMessage();

        response.addPayloadProperty("Health", healthResponse);

        return Optional.of(response);

    }
}
