/*
 * Sends each printer action through the broker to the program's printer service backed by
 * PrinterMock and checks reply status and properties, including the bitmap cache keyed by a CRC32
 * checksum and the error codes for bad requests. Actions go either one per topic through
 * printer(), with data and payload properties, or as an ordered list of blocks in one printReceipt
 * request. The event test skips the broker on the way in: it calls the autowired
 * DefaultPrinterService listener methods directly and reads what is published on the printer
 * topics. The tests share one context, so cached images can remain from another test.
 */
package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage.StatusCode;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBlock;
import se.torrolia.pos.peripheralservice.printer.DefaultPrinterService;

/**
 * Each printer action through the broker against the shipped PrinterMock, and the printer's
 * JavaPOS events published by the service the program created.
 */
class PrinterTest extends ServiceTestBase {

    @Autowired
    private DefaultPrinterService printerService;

    /**
     * A null data leaves the payload data unset, and NON_EMPTY then leaves it out of the JSON.
     */
    private RemoteMessage printer(String action, String data, String... properties) throws Exception {
        RemoteMessage request = message(properties);
        request.getPayload().setData(data);
        return request("printer", action, request);
    }

    /**
     * Block properties come as key, value pairs, as in message(); an odd count throws an index
     * error.
     */
    private static RemoteMessageBlock block(String type, String data, String... properties) {
        RemoteMessageBlock block = new RemoteMessageBlock();
        block.setBlockType(type);
        block.setBlockData(data);
        for (int i = 0; i < properties.length; i += 2) {
            block.getBlockProperties().put(properties[i], properties[i + 1]);
        }
        return block;
    }

    private RemoteMessage printReceipt(RemoteMessageBlock... blocks) throws Exception {
        RemoteMessage request = message();
        // Blocks are added in argument order, which is the order the receipt request lists them.
        request.getPayload().getBlocks().addAll(List.of(blocks));
        return request("printer", "printReceipt", request);
    }

    private static void assertOk(RemoteMessage reply) {
        assertEquals(code(StatusCode.OK), reply.getStatusCode(), reply.getStatusMessage());
    }

    @Test
    void printActions() throws Exception {
        assertOk(printer("print", "Hello"));
        // CodeType names the symbology; lower-case "ean_8" is accepted, while the unknown name in
        // errorReplies is not.
        assertOk(printer("printBarCode", "12345670", "CodeType", "ean_8"));
        // The test expects this call to succeed with no CodeType at all.
        assertOk(printer("printBarCode", "1234"));
        assertOk(printer("printImage", "image"));
        // printImage is also expected to accept a barcode type and a text option value alongside
        // the data.
        assertOk(printer("printImage", "12345", "BarcodeType", "CODE_128", "BarcodeTextOptionValue", "-13"));
        assertOk(printer("cutPaper", null));
        // One receipt mixing a text line, a QR barcode chosen through BarcodeType and a cut with
        // no data.
        assertOk(printReceipt(block("print", "Line"), block("printBarCode", "1234", "BarcodeType", "QR_CODE"),
                block("cutPaper", null)));
    }

    @Test
    void printOnCheckNeedsASlipStation() throws Exception {
        // The mock has no slip station, so the expected reply is UNKNOWN_ERROR with the device's
        // message as status text.
        RemoteMessage reply = printer("printOnCheck", "cheque", "Front", "true");
        assertEquals(code(StatusCode.UNKNOWN_ERROR), reply.getStatusCode());
        assertEquals("Not a Check Printer", reply.getStatusMessage());
    }

    @Test
    void deviceInfo() throws Exception {
        Map<String, String> info = printer("peripheralInfo", null).getPayload().getProperties();
        assertEquals(6, info.size());
        assertEquals("I'm a healthy mock", printer("health", null).getPayloadProperty("Health"));
        assertEquals("false", printer("coverOpen", null).getPayloadProperty("CoverOpen"));
        // The expected texts are the answers PrinterMock gives for health, cover state and width.
        assertEquals("42", printer("widthBudget", null).getPayloadProperty("WidthBudget"));
    }

    @Test
    void imageCacheKeyedByChecksumUntilRelease() throws Exception {
        // A real 2x2 PNG is built so setBitmap receives decodable image data.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = Base64.getEncoder().encodeToString(png.toByteArray());
        // The cache key is the CRC32 of the Base64 text's UTF-8 bytes, not of the image bytes,
        // written as an unsigned decimal from getValue; the test computes it the same way to
        // address the cached image.
        CRC32 crc = new CRC32();
        crc.update(image.getBytes(StandardCharsets.UTF_8));
        String checksum = String.valueOf(crc.getValue());

        assertOk(printer("setBitmap", image, "Extension", "png"));
        assertOk(printer("printCachedBitmap", null, "ImageIndex", checksum));
        // The cached image can be printed both as a direct action and as a receipt block.
        assertOk(printReceipt(block("printCachedBitmap", null, "ImageIndex", checksum)));

        // After releaseDevice the same checksum is reported IMAGE_NOT_IN_CACHE, with the missing
        // key echoed in ImageIndex.
        assertOk(printer("releaseDevice", null));
        RemoteMessage notCached = printer("printCachedBitmap", null, "ImageIndex", checksum);
        assertEquals(code(StatusCode.IMAGE_NOT_IN_CACHE), notCached.getStatusCode());
        assertEquals(checksum, notCached.getPayloadProperty("ImageIndex"));
        // A miss inside a receipt fails the whole request with the same code even though an
        // earlier block was printable; whether that block printed is not checked.
        assertEquals(code(StatusCode.IMAGE_NOT_IN_CACHE),
                printReceipt(block("print", "not printed"), block("printCachedBitmap", null, "ImageIndex", checksum))
                        .getStatusCode());
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void aResentImageKeepsItsPrinterIndexAndANewOneGetsTheNext(CapturedOutput output) throws Exception {
        // Starts from a released device so the first image gets index 1.
        assertOk(printer("releaseDevice", null));
        // The same 1x1 image twice, then a 2x2 one.
        for (int size : new int[] {1, 1, 2}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
            assertOk(printer("setBitmap", Base64.getEncoder().encodeToString(png.toByteArray()), "Extension", "png"));
        }
        List<String> indexes = new ArrayList<>();
        // Indexes are read from captured standard output with this pattern, so a change to that
        // log line breaks the test.
        Matcher logged = Pattern.compile("set bitmap index: (\\d+)").matcher(output.getOut());
        while (logged.find()) {
            indexes.add(logged.group(1));
        }
        // The repeated 1x1 image keeps index 1 and the 2x2 image gets 2, showing identical data is
        // recognised instead of stored again.
        assertEquals(List.of("1", "1", "2"), indexes);
    }

    @Test
    void errorReplies() throws Exception {
        // A receipt with no blocks is MISSING_ARGUMENT, while an unknown block type such as "fold"
        // is BAD_ARGUMENT.
        assertEquals(code(StatusCode.MISSING_ARGUMENT), printReceipt().getStatusCode());
        assertEquals(code(StatusCode.BAD_ARGUMENT), printReceipt(block("fold", null)).getStatusCode());
        assertEquals(code(StatusCode.BAD_ARGUMENT), printer("printBarCode", "1", "CodeType", "NOPE").getStatusCode());
        // printCachedBitmap without ImageIndex is MISSING_ARGUMENT rather than IMAGE_NOT_IN_CACHE.
        assertEquals(code(StatusCode.MISSING_ARGUMENT), printer("printCachedBitmap", null).getStatusCode());
    }

    @Test
    void statusAndErrorEventsArePublished() throws Exception {
        // Called directly on the service, as the JavaPOS printer would call its registered
        // listener.
        printerService.statusUpdateOccurred(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_EMPTY));
        RemoteMessage status = broker.next(REPLY_TOPIC + "printer/event");
        assertEquals("PAPER_EMPTY", status.getPayloadProperty("Event"));
        // StatusCode carries the raw JavaPOS status value, "24" for the receipt-empty constant.
        assertEquals("24", status.getPayloadProperty("StatusCode"));

        // JPOS_E_EXTENDED with an extended printer code selects a dedicated topic and status:
        // receipt empty goes to outOfPaper, cover open to coverOpen.
        printerService.errorOccurred(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, 0, 0));
        assertEquals(code(StatusCode.OUT_OF_PAPER), broker.next(REPLY_TOPIC + "printer/outOfPaper").getStatusCode());
        printerService.errorOccurred(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, 0, 0));
        assertEquals(code(StatusCode.COVER_OPEN), broker.next(REPLY_TOPIC + "printer/coverOpen").getStatusCode());
        // A plain failure with no extended code goes to the generic error topic as UNKNOWN_ERROR,
        // and the status message carries the numeric error code, "111" for JPOS_E_FAILURE.
        printerService.errorOccurred(new ErrorEvent(this, JposConst.JPOS_E_FAILURE, 0, 0, 0));
        RemoteMessage error = broker.next(REPLY_TOPIC + "printer/error");
        assertEquals(code(StatusCode.UNKNOWN_ERROR), error.getStatusCode());
        assertEquals("111", error.getStatusMessage());
    }
}
