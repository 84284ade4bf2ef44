/*
 * Pairs the access token from a successful OCMS token response with the client id taken from the
 * topic configuration.
 */
package se.torrolia.pos.peripheralservice.core.security;

/**
 * Class to hold the credentials.
 */
public class OcmsJwtToken {

  private String jwt;
  private String clientId;

  public OcmsJwtToken(String jwt, String clientId) {
    this.jwt = jwt;
    this.clientId = clientId;
  }

  public String getJwt() {
    return jwt;
  }

  public String getClientId() {
    return clientId;
  }
}
