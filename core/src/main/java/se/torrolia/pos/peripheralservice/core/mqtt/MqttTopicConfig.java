/*
 * Holds topic and identity values taken from a JWT: updateConfigWithJwt decodes the token's
 * payload, keeps its expiry, and decodes the client_id claim, itself Base64 text of key/value
 * lines, into store, tenant, country, workstation and device type. getBaseTopic joins tenant and
 * country into the prefix that inbound and outbound topics start with. Tenant and country can also
 * be set directly.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.time.Instant;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Configuration for MQTT topics.
 */
@Component
public class MqttTopicConfig {

    private String clientId;
    private String store;
    private String tenantId;
    private String country;
    private String workstation;
    private Instant expirationTime;
    private String deviceType;

    /**
     * Updates the topic configuration with parts from the jwt.
     * 
     * @param jwt token
     * @throws JSONException on error when parsing jwt
     */
    public void updateConfigWithJwt(String jwt) throws JSONException {
        Base64.Decoder decoder = Base64.getUrlDecoder();
        // Expects header.payload.signature and only decodes the payload; the signature is not
        // checked here. The payload is URL-safe Base64, as in every JWT.
        String[] chunks = jwt.split("\\.");
        // A token with no dot leaves a single chunk, and reading chunks[1] then throws
        // ArrayIndexOutOfBoundsException.
        String payload = new String(decoder.decode(chunks[1]));
        JSONObject json = new JSONObject(payload);
        clientId = json.getString("client_id");
        if (clientId != null) {
            extractClientIdData();
        }
        // exp is read as seconds since the epoch, not milliseconds.
        Integer epoch = json.getInt("exp");
        if (epoch != null) {
            expirationTime = Instant.ofEpochSecond(epoch.longValue());
        }
    }

    /**
     * Tenant "t1" and country "se" give "t1/se/"; an unset field appears as "null".
     */
    public String getBaseTopic() {
        StringBuilder topic = new StringBuilder();
        topic.append(getTenantId());
        topic.append('/');
        topic.append(getCountry());
        topic.append('/');
        return topic.toString();
    }

    public String getStore() {
        return store;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getClientId() {
        return clientId;
    }

    public String getWorkstation() {
        return workstation;
    }

    public Instant getExpirationTime() {
        return expirationTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    private void extractClientIdData() {
        // The claim uses the standard Base64 alphabet, unlike the URL-safe token payload, and its
        // decoded text is split on both \n and \r\n line ends.
        byte[] decodedBytes = Base64.getDecoder().decode(clientId);
        String decodedString = new String(decodedBytes);
        String[] lines = decodedString.split("\\r?\\n");
        for (String line : lines) {
            extractClientIdEntry(line);
        }
    }

    private void extractClientIdEntry(String line) {
        // Quotes and spaces are removed before splitting on ":", so the line "iso_cc": "SE" gives
        // key iso_cc and value SE, stored as "se". Only the text between the first and second
        // colon is kept as the value, and lines with other keys, such as braces, are ignored.
        String[] keyValuepair = line.replace("\"", "").replace(" ", "").split(":");
        switch (keyValuepair[0]) {
            case "buid":
                store = keyValuepair[1];
                break;
            case "tid":
                tenantId = keyValuepair[1];
                break;
            case "iso_cc":
                country = keyValuepair[1].toLowerCase();
                break;
            case "wid":
                workstation = keyValuepair[1];
                break;
            case "dtype":
                deviceType = keyValuepair[1];
                break;
            default:
                break;
        }
    }
}
