/*
 * Builds the acknowledgement envelope sent back for a received message. It always tags the reply
 * with interface version 1.8, echoes the given id, and lower-cases the result text; a null acknak
 * throws.
 */
package se.torrolia.pos.sco.adapter.itab.xml;

import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;

public class ResponseFactory {
    private ResponseFactory() {
    }

    public static ResponseEnvelope getResponse(String acknak, int id) {
        ResponseEnvelope responseEnvelope = new ResponseEnvelope();
        responseEnvelope.setInterfaceVersion(ItabApiVersion.INTERFACEVERSION_1_8.getVersionBigDecimal());
        ResponseEnvelope.Response response = new ResponseEnvelope.Response();
        response.setId(id);
        response.setResult(acknak.toLowerCase());
        responseEnvelope.setResponse(response);
        return responseEnvelope;
    }
}
