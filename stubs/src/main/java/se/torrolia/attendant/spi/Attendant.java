// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.attendant.spi;

import java.util.Locale;
import java.util.Map;

import se.torrolia.attendant.spi.event.AttendantEventListener;
import se.torrolia.attendant.spi.event.AttendantRequestEvent;
import se.torrolia.attendant.spi.exception.AttendantException;

/**
 * An attendant system: the POS tells it what happens and it answers with events.
 */
public interface Attendant {

    String getAttendantName();

    Locale getLocale();

    void setReceiptProvider(ReceiptProvider receiptProvider);

    void setAuthenticationProvider(AuthenticationProvider authenticationProvider);

    void setStateProvider(StateProvider stateProvider);

    void onAttendantCreated(Map<Object, Object> parameterMap);

    void onAttendantAllAdaptersCreated();

    void onAttendantOpened(AttendantEventListener listener) throws AttendantException;

    void onAttendantClosed();

    void publish(AttendantRequestEvent event) throws AttendantException;

    default boolean isAttendantMode() {
        return false;
    }
}
