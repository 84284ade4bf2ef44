/*
 * Lists the printer message actions. Each constant holds the wire name that handlers return from
 * getActionName, e.g. releaseDevice.
 */
package se.torrolia.pos.peripheralservice.printer.models;

public enum PrintActions {

  DEFAULT("default"),
  PRINT("print"),
  PRINT_RECEIPT("printReceipt"),
  PRINT_BARCODE("printBarCode"),
  PRINT_IMAGE("printImage"),
  SET_BITMAP("setBitmap"),
  PRINT_CACHED_BITMAP("printCachedBitmap"),
  PERIPHERAL_INFO("peripheralInfo"),
  HEALTH("health"),
  CUT_PAPER("cutPaper"),
  COVER_OPEN("coverOpen"),
  WIDTH_BUDGET("widthBudget"),
  PRINT_ON_CHECK("printOnCheck"),
  RELEASE_DEVICE("releaseDevice");

  private final String name;

  PrintActions(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
