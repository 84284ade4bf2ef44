/*
 * Collects the OCMS connection settings from Spring properties once, at construction, and exposes
 * them read-only together with the POS properties bean. Each unset string property becomes an
 * empty string rather than null, while the token and registration URLs fall back to built-in
 * defaults. OcmsConnector reads these values to build its token and registration requests.
 */
package se.torrolia.pos.peripheralservice.core.security;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Class holding properties for OCMS connection.
 */
@Component
public class OcmsConnectionProperties {
  /**
   * OcmsConnector also uses these two names as keys for its credential cache and for the
   * credentials it stores in the local database after registering.
   */
  public static final String OCMS_CLIENT_ID_KEY = "torrolia.ocms.client.id";
  public static final String OCMS_CLIENT_SECRET_KEY = "torrolia.ocms.client.secret";

  private final String ocmsAuthUrl;
  private final String ocmsRegUrl;
  private final Set<String> deviceTypes;
  private final String clientId;
  private final String clientSecret;
  private final String softwareStatement;
  private final PosProperties posProperties;

  /**
   * Constructor for OCMS connection.
   */
  @Autowired
  public OcmsConnectionProperties(
      @Value("${torrolia.ocms.client.id:}") String clientId,
      @Value("${torrolia.ocms.client.secret:}") String clientSecret,
      @Value("${torrolia.ocms.client.softwareStatement:}") String softwareStatement,
      @Value("${torrolia.ocms.device.types:}") String[] deviceTypes,
      @Value("${torrolia.ocms.url:https://auth.pos-cloud.example/oauth2/token}") String ocmsAuthUrl,
      @Value("${torrolia.ocms.reg.url:https://ocms.pos-cloud.example/v1/registration}")
          String ocmsRegUrl,
      @Autowired PosProperties posProperties) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.softwareStatement = softwareStatement;
    // Collecting into a set drops duplicates and loses order. For example, a property listing a,
    // b, a yields the set {a, b}.
    this.deviceTypes = Stream.of(deviceTypes).collect(Collectors.toSet());
    this.ocmsAuthUrl = ocmsAuthUrl;
    this.ocmsRegUrl = ocmsRegUrl;
    this.posProperties = posProperties;
  }

  public String getSoftwareStatement() {
    return softwareStatement;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getClientId() {
    return clientId;
  }

  /**
   * Callers get a view that cannot be modified, and the internal set is never changed after
   * construction.
   */
  public Set<String> getDeviceTypes() {
    return Collections.unmodifiableSet(this.deviceTypes);
  }

  public String getOcmsRegUrl() {
    return ocmsRegUrl;
  }

  public String getOcmsAuthUrl() {
    return ocmsAuthUrl;
  }

  public PosProperties getPosProperties() {
    return posProperties;
  }

  /**
   * Leaves out the client secret and software statement. OcmsConnector logs this string at info
   * level on every authenticate call.
   */
  @Override
  public String toString() {
    return "OcmsConnectionProperties{"
        + "ocmsAuthUrl='"
        + ocmsAuthUrl
        + '\''
        + ", ocmsRegUrl='"
        + ocmsRegUrl
        + '\''
        + ", deviceTypes="
        + deviceTypes
        + ", clientId='"
        + clientId
        + '\''
        + ", posProperties="
        + posProperties
        + '}';
  }
}
