/*
 * Prints a whole receipt described as an ordered list of blocks, each naming one printer action:
 * cut, barcode, text or cached bitmap. Processing runs in two passes. First, every cached bitmap
 * block's checksum is checked against the shared imageMap, and only when all are found are the
 * blocks executed in order against the printer service. An empty or missing block list, or an
 * unknown block type, raises an exception that the base class turns into an error reply.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBlock;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.models.DefaultBarcode;
import se.torrolia.pos.peripheralservice.printer.exceptions.NotInCacheException;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class PrintReceiptHandler extends AbstractPrinterMessageHandler {

    /**
     * The switch compares these names exactly and is case sensitive, so for example "CutPaper" is
     * an unknown block type.
     */
    private static final String CUT_PAPER = "cutPaper";
    private static final String PRINT_BAR_CODE = "printBarCode";
    private static final String PRINT = "print";
    private static final String PRINT_CACHED_BITMAP = "printCachedBitmap";
    protected static final String BARCODE_TYPE = "BarcodeType";
    protected static final String IMAGE_INDEX = "ImageIndex";

    public PrintReceiptHandler() {
        super(LoggerFactory.getLogger(PrintReceiptHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PRINT_RECEIPT.getName();
    }

    @Override
    public Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        List<RemoteMessageBlock> blocks = receivedMessage.getPayload().getBlocks();

        if (blocks != null && !blocks.isEmpty()) {

            // Fail before printing anything if a cached image is missing.

            blocks.stream()
                    .filter(b -> b.getBlockType().equals(PRINT_CACHED_BITMAP))
                    .forEach(p -> {
                        // Each checksum is parsed as a long before the lookup, so a non-numeric
                        // value fails here with NumberFormatException, reported as BAD_ARGUMENT,
                        // before anything is printed.
                        String checksum = p.getBlockProperties().get(IMAGE_INDEX);
                        Integer printerImageIndex = imageMap.get(Long.parseLong(checksum));
                        if (printerImageIndex == null) {
                            // Throwing inside forEach stops at the first missing image and leaves
                            // the method while no block has reached the printer.
                            throw new NotInCacheException(
                                    "The image with checksum: " + checksum + " was not found in the cache.",
                                    checksum);
                        } else if (log.isDebugEnabled()) {
                            log.debug("Image index: " + printerImageIndex);
                        }
                    });


            // The second pass executes blocks in list order. Type names are not checked up front,
            // so an unknown type met partway through throws after the earlier blocks were already
            // printed.
            for (RemoteMessageBlock block : blocks) {
                switch (block.getBlockType()) {
                    case CUT_PAPER:
                        printerService.cutPaper();
                        break;

                    case PRINT_BAR_CODE:

                        String codeTypeString = null;
                        // A barcode block's properties may be null or empty; in that case the
                        // default overload is used, as in PrintBarCodeHandler.
                        if (block.getBlockProperties() != null && !block.getBlockProperties().isEmpty()) {
                            codeTypeString = block.getBlockProperties().get(BARCODE_TYPE);
                        }

                        if (codeTypeString != null && !codeTypeString.isEmpty()) {
                            printerService.printBarCode(block.getBlockData(), DefaultBarcode.CodeType.fromName(codeTypeString));

                        } else {
                            printerService.printBarCode(block.getBlockData());
                        }
                        break;

                    case PRINT:
                        printerService.print(block.getBlockData());
                        break;

                    case PRINT_CACHED_BITMAP:
                        String checksum = block.getBlockProperties().get(IMAGE_INDEX);

                        // Cached by checksum. Lookup index.
                        Integer printerImageIndex = imageMap.get(Long.parseLong(checksum));

                        // The first pass already found this checksum in imageMap, so the
                        // missing-image check is not repeated here.
                        log.info("Print image index: " + printerImageIndex);

                        printerService.printCachedBitmap(printerImageIndex);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown block type: " + block.getBlockType());
                }
            }


            return Optional.of(RemoteMessageBuilder.okMessage());
        } else {
            // An absent or empty block list counts as a missing argument, because the base class
            // maps NoSuchElementException to MISSING_ARGUMENT.
            throw new NoSuchElementException("There were no blocks to process.");
        }
    }
}
