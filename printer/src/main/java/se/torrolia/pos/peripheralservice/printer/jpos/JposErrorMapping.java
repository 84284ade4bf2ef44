package se.torrolia.pos.peripheralservice.printer.jpos;

import jpos.POSPrinterConst;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;

/**
 * Helper class that maps JPOS error codes to remote message status codes.
 */
public class JposErrorMapping {
  /**
   * Holds static helpers only, so it is never instantiated.
   */
  private JposErrorMapping() {}

  /**
   * Map the JPOS error code to the remote message status codes.
   * @param jposErrorCode - Error code from jpos.
   * @return - The remote message status code.
   */
  public static RemoteMessage.StatusCode fromJpos(int jposErrorCode) {
    // Only these four JPOS extended codes get a specific status. Every other code, including
    // unknown ones, maps to UNKNOWN_ERROR.
    switch (jposErrorCode) {
      case POSPrinterConst.JPOS_EPTR_COVER_OPEN: return RemoteMessage.StatusCode.COVER_OPEN;
      case POSPrinterConst.JPOS_EPTR_REC_EMPTY: return RemoteMessage.StatusCode.OUT_OF_PAPER;
      case POSPrinterConst.JPOS_EPTR_TOOBIG: return RemoteMessage.StatusCode.BITMAP_TOO_LARGE;
      case POSPrinterConst.JPOS_EPTR_BADFORMAT: return RemoteMessage.StatusCode.BAD_BITMAP_FORMAT;
      default: return RemoteMessage.StatusCode.UNKNOWN_ERROR;
    }
  }
}
