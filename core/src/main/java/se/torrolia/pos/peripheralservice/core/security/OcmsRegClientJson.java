/*
 * Builds the JSON body of the OCMS client registration request, filling itself from the connection
 * and POS properties in the constructor.
 */
package se.torrolia.pos.peripheralservice.core.security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for building the JSON object needed for OCMS registration.
 */
public class OcmsRegClientJson extends JSONObject {

  public OcmsRegClientJson(OcmsConnectionProperties ocmsConnectionProperties)
      throws JSONException {
    PosProperties posProperties = ocmsConnectionProperties.getPosProperties();

    // The claims describe this device: its store, device types as a JSON array, country code and
    // workstation id.
    JSONObject jsonClaims =
        new JSONObject()
            .put("buid", posProperties.getStoreId())
            .put("dtypes", new JSONArray(ocmsConnectionProperties.getDeviceTypes()))
            .put("iso_cc", posProperties.getCountryCode())
            .put("wid", posProperties.getWorkstationId());

    // The software id and version are fixed values. Each put returns this object, so the chain
    // fills the instance being built.
    this.put("softwareId", "iot")
        .put("softwareVersion", "2.0")
        .put("softwareStatement", ocmsConnectionProperties.getSoftwareStatement())
        .put("tenantId", posProperties.getTenantId())
        .put("usingGlobalTemplate", true)
        .put("claims", jsonClaims);
  }
}
