// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi;

import se.torrolia.attendant.spi.exception.AttendantException;

/**
 * Something that calls the attendant, such as a light tower.
 */
public interface AttendantNotifier {

    /**
     * How urgent the call is.
     */
    enum Level {
        OK,
        WARNING,
        ERROR
    }

    /**
     * How the call is shown.
     */
    enum NotificationType {
        STEADY,
        PULSATING
    }

    String getAttendantNotifierName();

    void onAttendantNotifierCreated() throws AttendantException;

    void onAttendantNotifierOpened() throws AttendantException;

    void on(Level level, NotificationType type) throws AttendantException;

    void off() throws AttendantException;
}
