package se.torrolia.pos.peripheralservice.core.security;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.mqtt.MqttTopicConfig;
import se.torrolia.pos.peripheralservice.core.util.LocalDb;

/**
 * Implementation for authenticating with OCMS auth partner.
 */
@Component
public class OcmsConnector implements OcmsAuth {
  private static final Logger log = LoggerFactory.getLogger(OcmsConnector.class);

  private final LocalDb localDb;
  private final OcmsConnectionProperties ocmsConnectionProperties;
  private MqttTopicConfig topicConfig;
  /**
   * Caches the resolved client id and secret per key so the properties, database and registration
   * are consulted at most once per instance while a value is found.
   */
  private final Map<String, String> credentials = new ConcurrentHashMap<>();

  /**
   * Constructor for OCMS connector which populates class with properties.
   *
   * @param ocmsConnectionProperties Properties needed for the connection with OCMS.
   * @param topicConfig Topic configuration for broker.
   * @param localDb Database which client secrets will be read/stored in.
   */
  public OcmsConnector(
      @Autowired OcmsConnectionProperties ocmsConnectionProperties,
      @Autowired MqttTopicConfig topicConfig,
      @Autowired @Qualifier("EncryptedLocalDb") LocalDb localDb) {
    this.ocmsConnectionProperties = ocmsConnectionProperties;
    this.topicConfig = topicConfig;
    this.localDb = localDb;
  }

  @Override
  public Optional<OcmsJwtToken> authenticate() {
    // The secret is resolved before the client id, so if registration is needed it runs from this
    // lookup and the id lookup below then finds the stored id.
    Optional<String> clientSecret = getClientSecret();
    log.info(ocmsConnectionProperties.toString());
    // With no usable secret the topic config still needs a tenant and country, so they are taken
    // from the POS properties before returning empty.
    if (!clientSecret.isPresent() || clientSecret.get().isEmpty()) {
      setManualTenantAndCountry();
      log.info("Return empty jwt");
      return Optional.empty();
    }
    log.info("Will authenticate with ocms secret");
    // If no client id resolves, the Basic header encodes the literal text "null" as the id.
    Request request = buildHttpRequest(clientSecret.get(), getClientId().orElse(null));
    OkHttpClient restClient = new OkHttpClient.Builder().build();
    Call call = restClient.newCall(request);

    try {
      Response response = call.execute();
      // The body is read before the status check so a failing response body can be logged as the
      // error.
      String responseBody = response.body().string();

      if (response.isSuccessful()) {
        response.message();
        response.close();
        JSONObject json = new JSONObject(responseBody);

        String jwt = json.getString("access_token");
        if (log.isDebugEnabled()) {
          log.debug("JWT received");
        }
        // The topic config is updated from the token before its client id is read into the
        // returned token.
        topicConfig.updateConfigWithJwt(jwt);
        return Optional.of(new OcmsJwtToken(jwt, topicConfig.getClientId()));
      } else {
        log.error(responseBody);
        setManualTenantAndCountry();
      }
    } catch (IOException | JSONException e) {
      log.info("Couldn't authenticate using OCMS", e);
      setManualTenantAndCountry();
    }

    log.info("Return empty jwt");
    return Optional.empty();
  }

  /**
   * Registration failures are only logged; callers detect them by finding nothing stored under the
   * credential keys afterwards.
   */
  private void registerClient() {
    log.info("New ocms register request with software statement");
    OkHttpClient restClient = new OkHttpClient.Builder().build();
    Request request;
    try {
      request = buildRegisterHttpRequest();
      Call call = restClient.newCall(request);

      Response response = call.execute();
      String responseBody = response.body().string();

      if (response.isSuccessful()) {
        response.message();
        response.close();
        JSONObject json = new JSONObject(responseBody);

        String newClientId = json.getString("clientId");
        log.info(String.format("ClientId:%n%s", newClientId));
        String newClientSecret = json.getString("clientSecret");

        // Both values are stored only after both fields were parsed, so a response missing the
        // secret stores neither.
        localDb.saveValue(OcmsConnectionProperties.OCMS_CLIENT_ID_KEY, newClientId);
        localDb.saveValue(OcmsConnectionProperties.OCMS_CLIENT_SECRET_KEY, newClientSecret);
      } else {
        log.error(responseBody);
      }
    } catch (IOException | JSONException e) {
      log.error("Couldn't authenticate using OCMS", e);
    }
  }

  /**
   * Gets the client Id from the database or the init properties.
   *
   * <p>In order of priorities:
   *
   * <ol>
   *   <li>Client Id from init properties
   *   <li>Client Id retrieved from local database
   *   <li>Client Id from OCMS registration
   * </ol>
   *
   * @return Client id or empty if none found.
   */
  private Optional<String> getClientId() {
    // computeIfAbsent stores nothing when the lambda returns null, so a failed lookup is retried,
    // including registration, on the next call.
    return Optional.ofNullable(
        this.credentials.computeIfAbsent(
            OcmsConnectionProperties.OCMS_CLIENT_ID_KEY,
            key -> {
              String clientId = this.ocmsConnectionProperties.getClientId();
              if (clientId != null && !clientId.isEmpty()) {
                return clientId;
              }
              return localDb
                  .getString(key)
                  .orElseGet(
                      () -> {
                        // if nothing exists in the local database, register client and try again
                        registerClient();
                        return localDb.getString(key).orElse(null);
                      });
            }));
  }

  /**
   * Gets the client secret from the database or the init properties.
   *
   * <p>In order of priorities:
   *
   * <ol>
   *   <li>Client secret from init properties
   *   <li>Client secret retrieved from local database
   *   <li>Client secret from OCMS registration
   * </ol>
   *
   * @return Client secret or empty if not found.
   */
  private Optional<String> getClientSecret() {
    // A blank configured secret is treated as absent and falls through to the database and then
    // registration.
    return Optional.ofNullable(
        this.credentials.computeIfAbsent(
            OcmsConnectionProperties.OCMS_CLIENT_SECRET_KEY,
            key -> {
              String clientSecret = this.ocmsConnectionProperties.getClientSecret();
              if (clientSecret != null && !clientSecret.isEmpty()) {
                return clientSecret;
              }
              return localDb
                  .getString(key)
                  .orElseGet(
                      () -> {
                        // if nothing exists in the local database, register client and try again
                        registerClient();
                        return localDb.getString(key).orElse(null);
                      });
            }));
  }

  private Request buildHttpRequest(String clientSecret, String clientId) {
    RequestBody formBody =
        new FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("audience", "https://pos-platform.example")
            .build();

    return new Request.Builder()
        .url(this.ocmsConnectionProperties.getOcmsAuthUrl())
        .addHeader("Content-Type", "application/x-www-form-urlencoded")
        .addHeader(
            "Authorization",
            "Basic "
                + Base64.getEncoder()
                    .encodeToString((clientId + ":" + clientSecret).getBytes()))
        .post(formBody)
        .build();
  }

  private Request buildRegisterHttpRequest() throws JSONException {

    JSONObject jsonReq = new OcmsRegClientJson(this.ocmsConnectionProperties);
    MediaType json = MediaType.parse("application/json");
    RequestBody body = RequestBody.create(json, jsonReq.toString());

    return new Request.Builder()
        .url(this.ocmsConnectionProperties.getOcmsRegUrl())
        .addHeader("Content-Type", "application/json")
        .post(body)
        .build();
  }

  /**
   * Fallback used on every failed authentication so topics still carry tenant and country.
   */
  private void setManualTenantAndCountry() {
    PosProperties posProperties = ocmsConnectionProperties.getPosProperties();
    topicConfig.setTenantId(posProperties.getTenantId());
    topicConfig.setCountry(posProperties.getCountryCode());
  }
}
