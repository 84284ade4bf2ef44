/*
 * Holds the JavaPOS escape sequences that are embedded in printed text to switch style, size and
 * video inversion. Each one starts with ESC and a bar.
 */
package se.torrolia.pos.peripheralservice.printer.jpos;

public class JposPrinterConstants {

  //JPOS printer escape sequences
  public static final String NORMAL = "\u001b|N";
  public static final String STYLE_BOLD = "\u001b|bC";
  public static final String STYLE_ITALIC = "\u001b|iC";
  public static final String SIZE_NORMAL = "\u001b|1C";
  public static final String SIZE_WIDE = "\u001b|2C";
  public static final String SIZE_HIGH = "\u001b|3C";
  public static final String SIZE_WIDE_HIGH = "\u001b|4C";
  /**
   * A stored bitmap prints as head, number, tail, e.g. bitmap 2 gives ESC|2B.
   */
  public static final String BITMAP_HEAD = "\u001b|";
  public static final String BITMAP_TAIL = "B";
  public static final String REVERTVIDEO_NORMAL = "\u001b|!rvC";
  public static final String REVERTVIDEO_INVERTED = "\u001b|rvC";

  private JposPrinterConstants() {
  }

}
