/*
 * Sends the payload data text to the printer service's print call and replies ok. Anything the
 * service throws is converted into an error reply by the base class's processMessage, and no
 * payload property is read.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintHandler extends AbstractPrinterMessageHandler {

    public PrintHandler() {
        super(LoggerFactory.getLogger(PrintHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT.getName();
    }

    @Override
    public Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        printerService.print(receivedMessage.getPayloadData());

        return Optional.of(RemoteMessageBuilder.okMessage());
    }
}
