/*
 * Extends the peripheral contract with POSPrinter calls: error and status listeners, async mode,
 * character set and line width, text, barcode and bitmap printing, cutting, cover state and
 * directIO.
 */
package se.torrolia.pos.peripheralservice.printer.jpos;

import jpos.JposException;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

/**
 * Common JPOS printer bindings.
 */
public interface JposPrinter extends JposPeripheral {

  void removeErrorListener(ErrorListener listener) throws JposException;

  void addErrorListener(ErrorListener listener) throws JposException;

  /**
   * Unlike the error-listener methods, the two status-listener methods declare no JposException.
   */
  void addStatusUpdateListener(StatusUpdateListener statusUpdateListener);

  void removeStatusUpdateListener(StatusUpdateListener statusUpdateListener);

  /**
   * In JavaPOS async mode, print calls return before output finishes, and later failures arrive
   * through the ErrorListener.
   */
  void setAsyncMode(boolean asyncMode) throws JposException;

  void setCharacterSet(int characterSet) throws JposException;

  void setRecLineChars(int numberOfCharacters) throws JposException;

  int getRecLineChars() throws JposException;

  String getRecLineCharsList() throws JposException;

  void clearOutput() throws JposException;

  /**
   * JavaPOS takes the cut as a percentage, where 100 is a full cut.
   */
  void cutPaper(int percentage) throws JposException;

  void printNormal(int station, String data) throws JposException;

  boolean getCapSlpPresent() throws JposException;

  void changePrintSide(int side) throws JposException;

  /**
   * The stored bitmap is printed later by its number through the escape sequence built from
   * BITMAP_HEAD and BITMAP_TAIL.
   */
  void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
      throws JposException;

  void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
      int textPosition) throws JposException;

  String getCharacterSetList() throws JposException;

  int getCharacterSet() throws JposException;

  void directIO(int command, int[] data, Object object) throws JposException;

  boolean getCoverOpen() throws JposException;

  void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment)
      throws JposException;
}
