/*
 * Prints a barcode whose content is the payload data, choosing the printer service overload by
 * whether the request names a code type in the CodeType property.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.models.DefaultBarcode;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintBarCodeHandler extends AbstractPrinterMessageHandler {

    public PrintBarCodeHandler() {
        super(LoggerFactory.getLogger(PrintBarCodeHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT_BARCODE.getName();
    }

    @Override
    public Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {
        String codeTypeString = receivedMessage.getPayloadProperty("CodeType");

        // A missing or empty CodeType uses the service's default barcode overload. A named type
        // goes through CodeType.fromName, and any IllegalArgumentException from that lookup or
        // from printing becomes a BAD_ARGUMENT reply in the base class.
        if (codeTypeString != null && !codeTypeString.isEmpty()) {
            DefaultBarcode.CodeType codeType = DefaultBarcode.CodeType.fromName(codeTypeString);

            printerService.printBarCode(receivedMessage.getPayload().getData(), codeType);
        } else {
            printerService.printBarCode(receivedMessage.getPayload().getData());
        }

        return Optional.of(RemoteMessageBuilder.okMessage());
    }
}
