/*
 * Prints either a barcode rendered as an image or a raw image taken from the payload data. When
 * both BarcodeType and BarcodeTextOptionValue are present and non-empty, the data goes to the
 * barcode image call with the parsed type and text option. Otherwise the data text is encoded as
 * UTF-8 bytes and printed as an image.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.models.DefaultBarcode;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintImageHandler extends AbstractPrinterMessageHandler {

    public PrintImageHandler() {
        super(LoggerFactory.getLogger(PrintImageHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT_IMAGE.getName();
    }

    @Override
    protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        String barcodeTypeStr = receivedMessage.getPayloadProperty("BarcodeType");
        String barcodeTextOptionValueStr = receivedMessage.getPayloadProperty("BarcodeTextOptionValue");

        if (hasBarcodeAndTextOption(barcodeTypeStr, barcodeTextOptionValueStr)) {
            DefaultBarcode.CodeType barcodeType = DefaultBarcode.CodeType.fromName(barcodeTypeStr);
            // A non-numeric value makes parseInt throw NumberFormatException, which the base class
            // reports as BAD_ARGUMENT.
            int barcodeTextOptionValue = Integer.parseInt(barcodeTextOptionValueStr);

            printerService.printBarcodeImage(receivedMessage.getPayloadData(), barcodeType, barcodeTextOptionValue);
        } else {
            printerService.printImage(receivedMessage.getPayloadData().getBytes(StandardCharsets.UTF_8));
        }

        return Optional.of(RemoteMessageBuilder.okMessage());
    }

    /**
     * Both strings are required. With only one of them set, for example a type but no text option,
     * the request is printed as a plain image.
     */
    private static boolean hasBarcodeAndTextOption(String barcodeTypeStr, String barcodeTextOptionValueStr) {
        return barcodeTypeStr != null
                && !barcodeTypeStr.isEmpty()
                && barcodeTextOptionValueStr != null
                && !barcodeTextOptionValueStr.isEmpty();
    }

}
