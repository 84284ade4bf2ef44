/*
 * Drives a physical printer through the JavaPOS POSPrinter control, and is the JposPrinter bean
 * whenever torrolia.device.real is "true" or not set. Each method forwards its arguments unchanged
 * to one shared control and returns its result, adding only debug logging on open and close. A
 * JposException from the device is not caught here but passes up to DefaultPrinterService, which
 * either logs it and closes the device or rethrows it as PeripheralException. JavaPOS requires
 * open, claim and setDeviceEnabled to succeed in that order before output, the order
 * DefaultPrinterService.open uses.
 */
package se.torrolia.pos.peripheralservice.printer;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterControl114;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.printer.jpos.JposPrinter;

/**
 * Implementation of the {@link JposPrinter} for a real printer
 */
@Component
@ConditionalOnProperty(prefix = "torrolia.device", value = "real", havingValue = "true", matchIfMissing = true)
public class PrinterReal implements JposPrinter {

    private final Logger log = LoggerFactory.getLogger(PrinterReal.class);
    /**
     * Created once with the bean; every close and later reopen by DefaultPrinterService reuses
     * this same control instance.
     */
    private POSPrinterControl114 printer = new POSPrinter();

    @Override
    public void open(String logicalName) throws JposException {
        log.debug("Open: {}", logicalName);
        // logicalName comes from torrolia.device.printer.logicalname and must be known to the
        // JavaPOS configuration, otherwise open throws JposException.
        printer.open(logicalName);
    }

    @Override
    public void close() throws JposException {
        log.debug("Close");
        printer.close();
    }

    @Override
    public void claim(int timeout) throws JposException {
        // The timeout is passed through in milliseconds; DefaultPrinterService supplies
        // torrolia.printer.printerclaimtimeout, 0 by default.
        printer.claim(timeout);
    }

    @Override
    public void release() throws JposException {
        printer.release();
    }

    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        // Enabling needs a successful claim first; DefaultPrinterService registers its status
        // listener only after this call returns.
        printer.setDeviceEnabled(deviceEnabled);
    }

    @Override
    public boolean getDeviceEnabled() throws JposException {
        return printer.getDeviceEnabled();
    }

    @Override
    public boolean getClaimed() throws JposException {
        return printer.getClaimed();
    }

    @Override
    public void checkHealth(int level) throws JposException {
        printer.checkHealth(level);
    }

    @Override
    public String getCheckHealthText() throws JposException {
        return printer.getCheckHealthText();
    }

    @Override
    public int getState() {
        return printer.getState();
    }

    @Override
    public String getDeviceControlDescription() throws JposException {
        return printer.getDeviceControlDescription();
    }

    @Override
    public int getDeviceControlVersion() throws JposException {
        return printer.getDeviceControlVersion();
    }

    @Override
    public String getDeviceServiceDescription() throws JposException {
        return printer.getDeviceServiceDescription();
    }

    @Override
    public int getDeviceServiceVersion() throws JposException {
        return printer.getDeviceServiceVersion();
    }

    @Override
    public String getPhysicalDeviceName() throws JposException {
        return printer.getPhysicalDeviceName();
    }

    @Override
    public String getPhysicalDeviceDescription() throws JposException {
        return printer.getPhysicalDeviceDescription();
    }

    @Override
    public void removeErrorListener(ErrorListener listener) throws JposException {
        printer.removeErrorListener(listener);
    }

    @Override
    public void addErrorListener(ErrorListener listener) throws JposException {
        printer.addErrorListener(listener);
    }

    @Override
    public void setAsyncMode(boolean asyncMode) throws JposException {
        printer.setAsyncMode(asyncMode);
    }

    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        printer.setCharacterSet(characterSet);
    }

    @Override
    public void setRecLineChars(int widthBudget) throws JposException {
        // The device may not accept the requested width. DefaultPrinterService reads the value
        // back with getRecLineChars, adopts the device's value when they differ, and logs the
        // choices from getRecLineCharsList.
        printer.setRecLineChars(widthBudget);
    }

    @Override
    public int getRecLineChars() throws JposException {
        return printer.getRecLineChars();
    }

    @Override
    public String getRecLineCharsList() throws JposException {
        return printer.getRecLineCharsList();
    }

    @Override
    public void clearOutput() throws JposException {
        printer.clearOutput();
    }

    @Override
    public void cutPaper(int percentage) throws JposException {
        // DefaultPrinterService passes torrolia.printer.cutdistance, 95 by default, as the
        // percentage of a full cut.
        printer.cutPaper(percentage);

    }

    @Override
    public void printNormal(int station, String data) throws JposException {
        // data may carry JavaPOS escape sequences; printCachedBitmap relies on this to print a
        // bitmap stored earlier through setBitmap.
        printer.printNormal(station, data);
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        return printer.getCapSlpPresent();
    }

    @Override
    public void changePrintSide(int side) throws JposException {
        printer.changePrintSide(side);
    }

    @Override
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
            throws JposException {
        // DefaultPrinterService passes the file part of the image URL with PTR_BM_ASIS and
        // PTR_BM_CENTER, so the bitmap is stored under bitmapNumber for later printing.
        printer.setBitmap(bitmapNumber, station, fileName, width, alignment);
    }

    @Override
    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
            int textPosition) throws JposException {
        printer.printBarCode(station, data, symbology, height, width, alignment, textPosition);
    }

    @Override
    public String getCharacterSetList() throws JposException {
        return printer.getCharacterSetList();
    }

    @Override
    public int getCharacterSet() throws JposException {
        return printer.getCharacterSet();
    }

    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        printer.directIO(command, data, object);
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        return printer.getCoverOpen();
    }

    @Override
    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
        // Unlike setBitmap, the bytes are printed at once from memory and nothing is stored under
        // an index.
        printer.printMemoryBitmap(station, data, type, width, alignment);
    }

    @Override
    public void addStatusUpdateListener(StatusUpdateListener listener) {
        // Device status events arrive on the listener given here; DefaultPrinterService registers
        // itself and forwards each non-null event to its event handler.
        printer.addStatusUpdateListener(listener);
    }

    @Override
    public void removeStatusUpdateListener(StatusUpdateListener listener) {
        printer.removeStatusUpdateListener(listener);
    }

}
