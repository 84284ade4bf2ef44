/*
 * Prints the payload data on a check, choosing the printed side from the boolean Front property.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import jpos.POSPrinterConst;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintOnCheckHandler extends AbstractPrinterMessageHandler {

    private static final String FRONT = "Front";

    public PrintOnCheckHandler() {
        super(LoggerFactory.getLogger(PrintOnCheckHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT_ON_CHECK.getName();
    }

    @Override
    public Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        // Only an explicit true selects side one. False or a null result selects side two, because
        // Boolean.TRUE.equals accepts null without throwing.
        Boolean printOnFront = receivedMessage.getPayloadProperty(Boolean.class, FRONT);

        printerService.printOnCheck(receivedMessage.getPayload().getData(),
                Boolean.TRUE.equals(printOnFront) ? POSPrinterConst.PTR_PS_SIDE1 : POSPrinterConst.PTR_PS_SIDE2);

        return Optional.of(RemoteMessageBuilder.okMessage());
    }
}
