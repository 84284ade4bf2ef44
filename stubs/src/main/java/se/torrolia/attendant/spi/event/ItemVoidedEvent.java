// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * An item was voided.
 */
public class ItemVoidedEvent extends AttendantRequestEvent {
}
