package se.torrolia.pos.peripheralservice.printer;

import java.net.URL;

import se.torrolia.pos.peripheralservice.core.models.DefaultBarcode;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;

/**
 * The printer service interface contains the commands to send to the printer
 */
public interface PrinterService {

    /**
     * Returns device info for drivers and devices used by the underlying printer implementation. Does not return
     * usage or status of the printer.
     *
     * @return Info about the printer.
     */
    PeripheralInfo getPeripheralInfo();

    /**
     * Returns a string that contains a task oriented text of the status of the device.
     *
     * @return A text string that contains a task oriented text of the status of the device.
     */
    String getHealthText();

    /**
     * Print the String given as data parameter. data may include esc char (0x1B=escaping). Give fully escaped String.
     *
     * @param data
     *            String to print
     */
    void print(String data);

    /**
     * Print cached bitmap.
     *
     * @param imageIndex
     *            image index
     */
    void printCachedBitmap(int imageIndex);

    /**
     * Cut paper on printer.
     */
    void cutPaper();

    /**
     * Print a barcode to the printer receipt. This uses the default barcode type, barcode width, height
     *
     * @param barCode
     *            the data to print
     */
    void printBarCode(String barCode);

    /**
     * Print the given code type as barcode
     *
     * @param barCode
     *            the data to print
     * @param codeType
     *            the code type wanted for printing
     */
    void printBarCode(String barCode, DefaultBarcode.CodeType codeType);

    /**
     * Print the given byte data on the receipt
     *
     * @param data
     *            the image data
     */
    void printImage(byte[] data);

    /**
     * Print barcode image. <br/ >
     * <br/ >
     *
     * Note, that the height and width of the barcode as well as some parameters regarding how the barcode and barcode
     * text should be printed are configuration points.
     *
     * @param data
     *            the barcode data
     * @param codeType
     *            the type of the barcode
     * @param barcodeTextOptionValue
     *            the text position
     *            @see jpos.POSPrinterConst#PTR_BC_TEXT_NONE, {@link jpos.POSPrinterConst#PTR_BC_TEXT_ABOVE},
     *            {@link jpos.POSPrinterConst#PTR_BC_TEXT_BELOW} for the available values and options.
     */
    void printBarcodeImage(String data, DefaultBarcode.CodeType codeType, int barcodeTextOptionValue);

    /**
     * Set an bitmap to a specified image index.
     *
     * @param bitmapIndex
     *            the index that the images is stored in
     * @param imageUrl
     *            the path to the image location
     */
    void setBitmap(int bitmapIndex, URL imageUrl);

    /**
     * Returns the width budget, how wide things can get.
     *
     * @return the size of the width budget
     */
    int getWidthBudget();

    /**
     * Gets the current status of the cover
     *
     * @return true if the cover is open, false otherwise
     */
    boolean getCoverOpen();

    /**
     * Prints the given text on the specified side of the check.
     *
     * @param data
     *            text to print
     * @param side
     *            side to print on
     */
    void printOnCheck(String data, int side);

    /**
     * Release device and close. Any use of the service after this will open and claim the device again.
     */
    void releaseDevice();
}
