/*
 * Declares administrative Itab operations: learning an item by barcode and quantity, pausing or
 * resuming the infeed belt, and manual calibration control; every operation may throw
 * SelfCheckoutException.
 */
package se.torrolia.sco.adapter.itab;

import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.Barcode;

public interface ItabAdminApi {

  void learningEnter(Barcode barcode, int quantity) throws SelfCheckoutException;
  void learningEnd() throws SelfCheckoutException;
  void infeedBeltPause() throws SelfCheckoutException;
  void infeedBeltContinue() throws SelfCheckoutException;
  void startManualCalibration() throws SelfCheckoutException;
  void stopManualCalibration() throws SelfCheckoutException;
  void resetManualCalibration() throws SelfCheckoutException;

}
