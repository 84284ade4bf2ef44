/*
 * Prints an image already stored in the printer, addressed by the checksum given in the ImageIndex
 * property. The checksum is looked up in the shared imageMap to get the printer's own image index.
 * A checksum with no entry raises NotInCacheException, which the base class turns into an
 * IMAGE_NOT_IN_CACHE reply that carries that checksum.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.exceptions.NotInCacheException;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintCachedBitmapHandler extends AbstractPrinterMessageHandler {

    protected static final String IMAGE_INDEX = "ImageIndex";

    public PrintCachedBitmapHandler() {
        super(LoggerFactory.getLogger(PrintCachedBitmapHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT_CACHED_BITMAP.getName();
    }

    @Override
    public Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        // Despite its name, the property holds the checksum, not the printer index. For example,
        // if 12345 was stored with index 2, then 2 is what gets passed to the printer.
        Long checksum = receivedMessage.getPayloadProperty(Long.class, IMAGE_INDEX);

        Integer imageIndex = imageMap.get(checksum);

        if (imageIndex == null) {
            throw new NotInCacheException(
                    String.format("The image with checksum: %d was not found in the cache.", checksum),
                    checksum.toString());
        }

        if (log.isDebugEnabled()) {
            log.debug(String.format("Image index: %d", imageIndex));
        }

        printerService.printCachedBitmap(imageIndex);

        return Optional.of(RemoteMessageBuilder.okMessage());
    }
}
