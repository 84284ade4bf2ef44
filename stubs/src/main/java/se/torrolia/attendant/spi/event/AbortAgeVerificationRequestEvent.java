// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi.event;

/**
 * The age check is no longer needed.
 */
public class AbortAgeVerificationRequestEvent extends AttendantRequestEvent {
}
