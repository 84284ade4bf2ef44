/*
 * Simulates a JavaPOS printer without hardware, so the printer service can run when
 * torrolia.device.real is "false". If the property is missing, this bean is not created and
 * PrinterReal is used instead. Output calls only write to the log and no method throws. The only
 * state kept is the claim flag, the enabled flag and the line width, each echoing the last value
 * set. Registered listeners are discarded, so no error or status events ever reach
 * DefaultPrinterService.
 */
package se.torrolia.pos.peripheralservice.printer;

import jpos.JposException;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.printer.jpos.JposPrinter;

/**
 * Mock implementation of the {@link JposPrinter}
 */
@Component
@ConditionalOnProperty(prefix = "torrolia.device", value = "real", havingValue = "false", matchIfMissing = false)
public class PrinterMock implements JposPrinter {

    private final Logger log = LoggerFactory.getLogger(PrinterMock.class);

    /**
     * claimed and enabled change only through claim, release and setDeviceEnabled; close leaves
     * them as they are.
     */
    private boolean claimed;
    private boolean enabled;
    /**
     * Starts at 0, so DefaultPrinterService.initWidthBudget logs an original line length of 0.
     * After setRecLineChars, the read-back equals the configured budget, so the unsupported-width
     * warning never fires.
     */
    private int widthBudget;

    @Override
    public void open(String logicalName) throws JposException {
    }

    @Override
    public void close() throws JposException {
    }

    @Override
    public void claim(int timeout) throws JposException {
        claimed = true;
    }

    @Override
    public void release() throws JposException {
        claimed = false;
    }

    @Override
    public void setDeviceEnabled(boolean enabled) throws JposException {
        this.enabled = enabled;
    }

    @Override
    public boolean getDeviceEnabled() throws JposException {
        return enabled;
    }

    @Override
    public boolean getClaimed() throws JposException {
        return claimed;
    }

    @Override
    public void checkHealth(int level) throws JposException {
    }

    @Override
    public String getCheckHealthText() throws JposException {
        return "I'm a healthy mock";
    }

    /**
     * Returns a fixed 0 and does not look at the claimed or enabled flags.
     */
    @Override
    public int getState() {
        return 0;
    }

    /**
     * All descriptions are empty strings and all versions are 0, so getPeripheralInfo builds and
     * logs blank device details.
     */
    @Override
    public String getDeviceControlDescription() throws JposException {
        return "";
    }

    @Override
    public int getDeviceControlVersion() throws JposException {
        return 0;
    }

    @Override
    public String getDeviceServiceDescription() throws JposException {
        return "";
    }

    @Override
    public int getDeviceServiceVersion() throws JposException {
        return 0;
    }

    @Override
    public String getPhysicalDeviceName() throws JposException {
        return "";
    }

    @Override
    public String getPhysicalDeviceDescription() throws JposException {
        return "";
    }

    @Override
    public void removeErrorListener(ErrorListener l) throws JposException {
    }

    @Override
    public void addErrorListener(ErrorListener l) throws JposException {
    }

    @Override
    public void setAsyncMode(boolean asyncMode) throws JposException {
    }

    @Override
    public void setCharacterSet(int charSet) throws JposException {
    }

    @Override
    public void setRecLineChars(int widthBudget) throws JposException {
        this.widthBudget = widthBudget;
    }

    @Override
    public int getRecLineChars() throws JposException {
        return widthBudget;
    }

    /**
     * Returns null; DefaultPrinterService reads this list only when the read-back width differs
     * from the requested one, which this mock never causes.
     */
    @Override
    public String getRecLineCharsList() throws JposException {
        return null;
    }

    @Override
    public void clearOutput() throws JposException {
    }

    @Override
    public void cutPaper(int maxPercentage) throws JposException {
        log.info(" ------------ Cut Paper ------------ ");
    }

    @Override
    public void printNormal(int station, String data) throws JposException {
        // The station is logged as its numeric constant, so receipt and slip output can be told
        // apart in the log; escape sequences in data are logged unchanged.
        log.info("station: {}, data: {}", station, data);
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        // Reporting no slip station makes DefaultPrinterService.printOnCheck throw
        // PeripheralException for any non-empty text.
        return false;
    }

    @Override
    public void changePrintSide(int side) throws JposException {
    }

    @Override
    public void setBitmap(int index, int station, String fileName, int width, int alignment) throws JposException {
    }

    @Override
    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
            int textPosition) throws JposException {
        // Only the data is logged; symbology, height, width, alignment and text position are
        // ignored.
        log.info("BARCODE: " + data);
    }

    @Override
    public String getCharacterSetList() throws JposException {
        return null;
    }

    @Override
    public int getCharacterSet() throws JposException {
        return 0;
    }

    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        return false;
    }

    @Override
    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
    }

    @Override
    public void addStatusUpdateListener(StatusUpdateListener l) {
    }

    @Override
    public void removeStatusUpdateListener(StatusUpdateListener l) {
    }
}
