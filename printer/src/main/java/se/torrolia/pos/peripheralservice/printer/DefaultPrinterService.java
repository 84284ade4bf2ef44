package se.torrolia.pos.peripheralservice.printer;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.annotation.PostConstruct;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.models.DefaultBarcode;
import se.torrolia.pos.peripheralservice.core.models.DefaultPeripheralInfo;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;
import se.torrolia.pos.peripheralservice.printer.events.ErrorHandler;
import se.torrolia.pos.peripheralservice.printer.events.PrinterEventHandler;
import se.torrolia.pos.peripheralservice.printer.jpos.JposPrinter;
import se.torrolia.pos.peripheralservice.printer.jpos.JposPrinterConstants;

/**
 * Default implementation of Printer services.<br>
 * <p>
 * Configuration parameters:<br>
 * <ul>
 * <li>torrolia.printer.precutfeed - number of lines paper should be advanced (default 0)</li>
 * <li>torrolia.printer.postcutfeed - number of lines paper should be advanced (default 0)</li>
 * <li>torrolia.printer.cutdistance - how far the paper cut should go (default 95)</li>
 * <li>torrolia.printer.encoding - what is the encoding on the printer
 * (SpecialCharset/CodePage) (default "UTF-8")</li>
 * <li>torrolia.printer.characterset - linked to JposConst.JPOS_CS_* (default
 * 850).</li>
 * <li>torrolia.printer.barcodeheight - default barcode height (default 100)</li>
 * <li>torrolia.printer.barcodewidth - default barcode width (default 42)</li>
 * <li>torrolia.printer.barcodetypename - if no code type is given, which to use
 * (default INTERLEAVED_2_5 )</li>
 * <li>torrolia.printer.widthbudget - overrides the default width budget for text
 * (default 42)</li>
 * <li>torrolia.printer.printerclaimtimeout - time to wait for jpos claim (ms)
 * (default 0)</li>
 * <li>torrolia.printer.printinitialemptyline - should one empty line be printed
 * before anything else (default true)</li>
 * <li>torrolia.printer.qrcodewidth - width of qr code</li>
 * <li>torrolia.printer.qrcodetype - Qr code type (1-3)</li>
 * <li>torrolia.printer.maximagecache - maximum for imagecache (default -1 ->
 * unlimited)</li>
 * <li>torrolia.printer.checkstatusafteropen - should status be checked after
 * opening the device (default true)</li>
 * <li>torrolia.device.printer.logicalname - the (jpos) logical device name for the printer</li>
 * </ul>
 * </p>
 *
 */
@Service
public class DefaultPrinterService implements PrinterService, ErrorListener, StatusUpdateListener {

    @Autowired
    private JposPrinter printer;
    private boolean isOpen;
    private final Logger log = LoggerFactory.getLogger(DefaultPrinterService.class);
    @Autowired
    private ErrorHandler errorHandler;
    @Autowired
    private PrinterEventHandler eventHandler;
    private static final int BARCODE_ALIGNMENT = POSPrinterConst.PTR_BC_CENTER;
    private static final int TEXT_POSITION = POSPrinterConst.PTR_BC_TEXT_BELOW;

    @Value("${torrolia.device.printer.logicalname}")
    private String printerLogicalName;

    @Value("${torrolia.printer.precutfeed:0}")
    private int preCutFeed;

    @Value("${torrolia.printer.postcutfeed:0}")
    private int postCutFeed;

    /**
     * Should not exceed the paperwith
     */
    @Value("${torrolia.printer.cutdistance:95}")
    private int cutDistance;
    @Value("${torrolia.printer.encoding:UTF-8}")
    private String encoding;
    @Value("${torrolia.printer.characterset:850}")
    private int characterSet;
    @Value("${torrolia.printer.barcodeheight:100}")
    private int barcodeheight;
    @Value("${torrolia.printer.barcodewidth:42}")
    private int barcodewidth;
    @Value("${torrolia.printer.barcodetypename:INTERLEAVED_2_5}")
    private String barcodeTypeName;
    private DefaultBarcode.CodeType barcodeType;
    @Value("${torrolia.printer.widthbudget:42}")
    private int widthBudget;
    @Value("${torrolia.printer.printerclaimtimeout:0}")
    private int printerClaimTimeout;
    @Value("${torrolia.printer.maximagecache:-1}")
    private int maxImageCache;
    @Value("${torrolia.printer.printinitialemptyline:true}")
    private boolean printInitialEmptyLine;
    @Value("${torrolia.printer.qrcodewidth:256}")
    private int qrcodewidth;
    @Value("${torrolia.printer.qrcodetype:1}")
    private int qrcodetype;
    @Value("${torrolia.printer.checkstatusafteropen:true}")
    private boolean checkStatusAfterOpen;

    public DefaultPrinterService() {
    }

    @PostConstruct
    protected void init() {
        // A configured encoding equal to the JVM default is treated as no encoding, so toUtf8
        // passes text through unchanged.
        if (encoding.equals(System.getProperty("file.encoding"))) {
            encoding = null;
        }
        // Resolved once at startup; printBarCode(String) always uses this type rather than the
        // name.
        barcodeType = DefaultBarcode.CodeType.fromName(barcodeTypeName);
        // The device is opened eagerly at startup; if this fails, every later print call retries
        // the open.
        open();
    }

    private void initWidthBudget() {
        try {
            // Try to set the width budget
            int originalLineLength = printer.getRecLineChars();
            // The device may reject or round the requested width, so the value is read back below
            // instead of trusted.
            printer.setRecLineChars(widthBudget);
            int actualWidthBudget = printer.getRecLineChars();
            if (widthBudget != actualWidthBudget) {
                log.warn("widthBudget '{}' not supported, using '{}' instead (one of [{}])",
                        widthBudget, actualWidthBudget, printer.getRecLineCharsList());
                // The device's accepted width replaces the configured one, so getWidthBudget and
                // printImage follow the printer.
                widthBudget = actualWidthBudget;
            } else {
                log.info("Changing printer line length from {} to {}", originalLineLength, widthBudget);
            }
        } catch (JposException ex) {
            // If the property is unsupported, the configured widthBudget is kept unchanged.
            log.warn("set/getRecLineChars not supported by printer, using widthBudget config point", ex);
        }
    }

    /**
     * Re-encodes the string: its bytes in the configured printer encoding are
     * read back as UTF-8.
     *
     * @param str
     *            the string to convert
     * @return a conversion, or the string itself if no encoding is set, the
     *         string is empty or the encoding is not supported
     */
    protected String toUtf8(String str) {

        // A null encoding here is usually the result of init matching the JVM default.
        if (encoding == null || encoding.length() == 0) {
            return str;
        }

        try {
            if (!StringUtils.hasLength(str)) {
                return str;
            }

            // The bytes in the printer encoding are decoded as UTF-8. Bytes that are not valid
            // UTF-8 become replacement characters, so the result can differ from the input.
            byte[] bytes = str.getBytes(encoding);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            log.warn("Failed to convert (encoding= {} <<,string: {} <<", encoding, str, e);
            return str;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see jpos.events.ErrorListener#errorOccurred(jpos.events.ErrorEvent)
     */
    @Override
    public void errorOccurred(ErrorEvent e) {
        errorHandler.errorOccurred(e);
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#print(java.lang.String)
     */
    @Override
    public void print(String data) {
        // Each print opens the device lazily. If opening fails, the data is dropped without an
        // exception.
        if (open()) {
            try {
                printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, toUtf8(data));
            } catch (JposException e) {
                log.error(String.format("Could not print data: %s", data), e);
                // Closing on failure resets isOpen, so the next call reopens and reclaims the
                // device.
                close();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#cutPaper()
     */
    @Override
    public void cutPaper() {
        log.debug("cut paper");
        if (open()) {
            try {
                // Feeds go through print(), which can swallow its own failure and close the
                // device. The cut then runs on a closed device and throws.
                feed(preCutFeed);
                printer.cutPaper(cutDistance);
                feed(postCutFeed);
            } catch (JposException e) {
                close();
                // Unlike the print methods, a cut failure is rethrown to the caller after closing.
                throw new PeripheralException(e);
            }
        }
    }

    /**
     * Send the required number of feeds to the printer
     *
     * @param numberOfLines
     *            the number of feeds to send
     */
    protected void feed(int numberOfLines) {
        // A negative count throws NegativeArraySizeException. With 0, an empty string is still
        // sent to print().
        char feeds[] = new char[numberOfLines];
        Arrays.fill(feeds, '\n');
        print(new String(feeds));
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#printBarCode(
     * java.lang .String)
     */
    @Override
    public void printBarCode(String data) {
        printBarCode(data, barcodeType);
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#printBarCode(
     * java.lang .String, se.torrolia.pos.peripheralservice.core.models.DefaultBarcode.CodeType)
     */
    @Override
    public void printBarCode(String data, DefaultBarcode.CodeType codeType) {
        log.debug("print barcode");
        if (open()) {
            try {
                // The alignment and text-position arguments are the fixed constants declared
                // above, not values from configuration.
                printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, data, codeType.index, barcodeheight,
                        barcodewidth, BARCODE_ALIGNMENT, TEXT_POSITION);
            } catch (JposException e) {
                log.error("Couldn't print barcode. {}", e.getMessage(), e);
                close();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#
     * getWidthBudget()
     */
    @Override
    public int getWidthBudget() {
        return widthBudget;
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#
     * getCoverOpen()
     */
    @Override
    public boolean getCoverOpen() {
        try {
            return printer.getCoverOpen();
        } catch (JposException e) {
            throw new PeripheralException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.
     * peripheralservice.printer.PrinterService#printImage(byte[])
     */
    @Override
    public void printImage(byte[] data) {
        // The width is in printer dots, not characters, so the bitmap is printed as it is, as
        // setBitmap does.
        if (open()) {
            try {
                printer.printMemoryBitmap(POSPrinterConst.PTR_S_RECEIPT, data, POSPrinterConst.PTR_BMT_BMP,
                        POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
            } catch (JposException e) {
                log.error("Could not print barcode. {}", e.getMessage(), e);
                close();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#printBarcodeImage (java.lang .String,
     * se.torrolia.pos.peripheralservice.core.models.DefaultBarcode.CodeType, int)
     */
    @Override
    public void printBarcodeImage(String data, DefaultBarcode.CodeType codeType, int barcodeTextOptionValue) {
        if (open()) {
            try {
                printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, data, codeType.index, barcodeheight,
                        barcodewidth, BARCODE_ALIGNMENT, barcodeTextOptionValue);
            } catch (JposException exc) {
                log.error("Could not print barcode.", exc);
                close();
            }
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * se.torrolia.pos.peripheralservice.printer.PrinterService#setBitmap(int,
     * java.net.URL)
     */
    @Override
    public void setBitmap(int bitmapIndex, URL imageUrl) {
        /*
         * The size or width of the bitmap determines how it is printed. The list of possible values for the Printer Width
         * argument can be obtained from the RecLineChars device property. PTR_BM_LEFT The bitmap is printed left aligned.
         * An unrecognized positive value specifies the x-position of the left edge of the bitmap in 0.01-inch units.
         * PTR_BM_CENTER The bitmap is centered on the paper. PTR_BM_RIGHT The bitmap is printed right aligned.
         */
        if (open()) {
            try {
                // Only the path part of the URL reaches the driver, so the URL must point to a
                // local file.
                printer.setBitmap(bitmapIndex, POSPrinterConst.PTR_S_RECEIPT, imageUrl.getFile(),
                        POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
            } catch (JposException e) {
                log.error("Couldn't set bitmap. {}", e.getMessage(), e);
                close();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see se.torrolia.pos.peripheralservice.printer.PrinterService#getPeripheralInfo(
     * )
     */
    @Override
    public PeripheralInfo getPeripheralInfo() {
        try {
            String deviceControlDescription = printer.getDeviceControlDescription();
            int deviceControlVersion = printer.getDeviceControlVersion();
            String deviceServiceDescription = printer.getDeviceServiceDescription();
            int deviceServiceVersion = printer.getDeviceServiceVersion();
            String physicalDeviceName = printer.getPhysicalDeviceName();
            String physDeviceDescription = printer.getPhysicalDeviceDescription();
            DefaultPeripheralInfo info = new DefaultPeripheralInfo(deviceControlDescription, deviceControlVersion,
                    deviceServiceDescription, deviceServiceVersion, physicalDeviceName, physDeviceDescription);
            logPeripheralInfo(info);
            return info;
        } catch (JposException e) {
            throw new PeripheralException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * se.torrolia.pos.peripheralservice.printer.PrinterService#getHealthText()
     */
    @Override
    public String getHealthText() {
        try {
            return printer.getCheckHealthText();
        } catch (JposException e) {
            throw new PeripheralException(e);
        }
    }

    /**
     * Log the device info of the printer.
     *
     * @param info
     *            the device info of the printer
     */
    private void logPeripheralInfo(PeripheralInfo info) {
        log.info("Device control description: {}", info.getDeviceControlDescription());
        log.info("Device control version: {}", info.getDeviceControlVersion());
        log.info("Device Service description: {}", info.getDeviceServiceDescription());
        log.info("Device Service version: {}", info.getDeviceServiceVersion());
        log.info("Physical device name: {}", info.getPhysicalDeviceName());
        log.info("Physical device description: {}", info.getPhysicalDeviceDescription());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * se.torrolia.pos.peripheralservice.printer.PrinterService#printCachedBitmap
     * (int)
     */
    @Override
    public void printCachedBitmap(int imageIndex) {
        // ESC | <n> B prints the bitmap stored at index n
        print(JposPrinterConstants.BITMAP_HEAD + imageIndex + JposPrinterConstants.BITMAP_TAIL);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * se.torrolia.pos.peripheralservice.printer.PrinterService#printOnCheck(java.lang.String,
     * int)
     */
    @Override
    public void printOnCheck(String data, int side) {
        // A null data throws NullPointerException here, before the device is opened.
        if (data.length() == 0) {
            return;
        }
        if (open()) {
            try {
                if (printer.getCapSlpPresent()) {
                    // The side is sent only when a slip station is present; otherwise nothing is
                    // printed and an exception is thrown.
                    printer.changePrintSide(side);
                    printer.printNormal(POSPrinterConst.PTR_S_SLIP, data);
                } else {
                    throw new PeripheralException("Not a Check Printer");
                }
            } catch (JposException e) {
                // Unlike print, a failure here does not close the device.
                throw new PeripheralException(e);
            }
        }
    }

    /**
     * Opens, claims and enables the printer with the configured logical name if it is not open yet.
     *
     * @return true if open, else false
     */
    protected boolean open() {
        log.debug("isOpen = {}", isOpen());
        if (!isOpen()) {
            try {
                // The error listener is registered before open, so errors raised during open and
                // claim reach errorOccurred.
                printer.addErrorListener(this);
                printer.open(printerLogicalName);
                // The claim waits up to printerClaimTimeout ms; with the default 0, it fails
                // immediately if another holder owns the device.
                printer.claim(printerClaimTimeout);

                // The device must be enabled after claim and before any print or property call.
                printer.setDeviceEnabled(true);

                printer.addStatusUpdateListener(this);
                // Width negotiation runs on every successful open, so a reopen can change
                // widthBudget again.
                initWidthBudget();
                // The flag is set only after every step has succeeded. A partial open is undone by
                // close().
                setOpen(true);
            } catch (JposException e) {
                log.error("Could not connect to the printer, logical name: {}", printerLogicalName, e);
                // This should set the printer and the service in a non operation state
                close();
            }
        }
        return isOpen();
    }

    /*
     * Close the jpos connection (Service) to the specified printer
     */
    private void close() {
        log.debug("Close Printer");
        // The flag is cleared first, so the service counts as closed even if the cleanup below
        // throws.
        setOpen(false);
        try {
            // Clean outputbuffer.
            clearOutput();
            // If clearOutput or listener removal throws, the catch skips printer.close(), leaving
            // the device open at driver level.
            printer.removeErrorListener(this);
            printer.removeStatusUpdateListener(this);

            printer.close();
        } catch (JposException e) {
            // if this goes wrong, nothing much to do...
            log.error("Failed to close printer", e);
        }

    }

    /**
     * Clear output buffer from the printer
     */
    private void clearOutput() {
        log.debug("Clear Output on Printer");
        try {
            printer.clearOutput();
        } catch (JposException e) {
            // if this goes wrong, nothing much to do...
            log.error("Failed to clear output", e);
        }
    }

    // State setter and getters
    private final boolean isOpen() {
        return isOpen;
    }

    private void setOpen(boolean open) {
        isOpen = open;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jpos.events.StatusUpdateListener#statusUpdateOccurred(jpos.events.StatusUpdateEvent
     * )
     */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent event) {
        if (event != null) {
            // Null events are ignored rather than forwarded to the handler.
            eventHandler.eventOccurred(event);
        }
    }

    @Override
    public void releaseDevice() {
        // The next service call reopens and reclaims the device through open().
        close();
    }
}
