// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * The receipt has changed.
 */
public class ReceiptChangeEvent extends AttendantRequestEvent {
}
