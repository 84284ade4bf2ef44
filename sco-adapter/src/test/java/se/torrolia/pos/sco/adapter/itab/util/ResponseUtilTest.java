/*
 * Checks that ResponseUtil counts a response as successful only when its result is ack, in any
 * letter case.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.sco.adapter.itab.xml.ResponseEnvelope;

class ResponseUtilTest {

    @Test
    void onlyAnAckSucceeds() {
        assertTrue(ResponseUtil.isSuccessfulResponse(response("ack")));
        assertTrue(ResponseUtil.isSuccessfulResponse(response("ACK")));
        assertFalse(ResponseUtil.isSuccessfulResponse(response("nak")));
        // A null result counts as a failure rather than throwing.
        assertFalse(ResponseUtil.isSuccessfulResponse(response(null)));
    }

    private static ResponseEnvelope.Response response(String result) {
        // The response is built with the no-argument constructor and only its result set, so the
        // id and other fields keep their defaults.
        ResponseEnvelope.Response response = new ResponseEnvelope.Response();
        response.setResult(result);
        return response;
    }
}
