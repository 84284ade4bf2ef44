/*
 * Holds the tenant, store, workstation and country identifiers read from Spring properties, each
 * defaulting to an empty string when unset. The registration request claims draw on these values.
 * When OCMS authentication yields no token, the tenant and country are copied into the MQTT topic
 * configuration instead.
 */
package se.torrolia.pos.peripheralservice.core.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Internal Pos properties.
 */
@Component
public class PosProperties {

  private final String tenantId;
  private final String storeId;
  private final String workstationId;
  private final String countryCode;

  /**
   * Constructor for PosProperties.
   *
   * @param tenantId - The tenant id.
   * @param storeId - The store id.
   * @param workstationId - The workstation id.
   * @param countryCode - The country code.
   */
  public PosProperties(
      @Value("${torrolia.tenant.id:}") String tenantId,
      @Value("${torrolia.store.id:}") String storeId,
      @Value("${torrolia.workstation.id:}") String workstationId,
      @Value("${torrolia.country.code:}") String countryCode) {
    this.tenantId = tenantId;
    this.storeId = storeId;
    this.workstationId = workstationId;
    this.countryCode = countryCode;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getWorkstationId() {
    return workstationId;
  }

  public String getStoreId() {
    return storeId;
  }

  public String getTenantId() {
    return tenantId;
  }

  /**
   * All four values are printed here. This string is embedded in
   * OcmsConnectionProperties.toString(), which is logged on every authentication attempt.
   */
  @Override
  public String toString() {
    return "PosProperties{"
        + "tenantId='"
        + tenantId
        + '\''
        + ", storeId='"
        + storeId
        + '\''
        + ", workstationId='"
        + workstationId
        + '\''
        + ", countryCode='"
        + countryCode
        + '\''
        + '}';
  }
}
