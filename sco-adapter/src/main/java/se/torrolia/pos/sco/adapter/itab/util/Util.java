package se.torrolia.pos.sco.adapter.itab.util;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.sco.spi.type.Weight;

/**
 * Conversions between the unit's values and the host's.
 */
public class Util {

    private static final Logger log = LoggerFactory.getLogger(Util.class);

    private static final String OK = "OK";
    /**
     * Grams to kilograms is three decimal places, because there are 1000 g in a kg.
     */
    private static final int GRAMS_PER_KILO_DECIMALS = 3;

    private Util() {
    }

    /**
     * True for "OK" in any case; "NOK", null or anything else is false.
     */
    public static boolean okNokToBoolean(String okNok) {
        // equalsIgnoreCase returns false for null, so no null check is needed.
        return OK.equalsIgnoreCase(okNok);
    }

    /**
     * The unit's weight in grams as the host's weight in kilograms, e.g. 1234 g as 1.234 kg; null stays null.
     */
    public static Weight integerToWeight(Integer grams) {
        if (grams == null) {
            return null;
        }
        // The result is exact, with scale 3: 5 g becomes 0.005 and -250 g becomes -0.250, with no
        // rounding.
        return new Weight(BigDecimal.valueOf(grams).movePointLeft(GRAMS_PER_KILO_DECIMALS));
    }

    /**
     * Logs the failure and returns it as an AttendantException. It is not thrown here: the caller decides.
     */
    public static AttendantException toAttendantException(String message, Exception cause) {
        // This logs at error on every call, so a caller that logs the returned exception again
        // logs it twice.
        log.error(message, cause);
        return new AttendantException(message, cause);
    }
}
