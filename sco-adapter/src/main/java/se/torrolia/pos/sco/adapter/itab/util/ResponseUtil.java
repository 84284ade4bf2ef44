package se.torrolia.pos.sco.adapter.itab.util;

import se.torrolia.pos.sco.adapter.itab.xml.ResponseEnvelope;

/**
 * Reads the result of the unit's responses.
 */
public class ResponseUtil {

    private static final String ACK = "ack";

    private ResponseUtil() {
    }

    /**
     * True for an ack, in any case; a nak or any other result is a failure.
     */
    public static boolean isSuccessfulResponse(ResponseEnvelope.Response response) {
        // A null result gives false, because equalsIgnoreCase returns false for null.
        return ACK.equalsIgnoreCase(response.getResult());
    }
}
