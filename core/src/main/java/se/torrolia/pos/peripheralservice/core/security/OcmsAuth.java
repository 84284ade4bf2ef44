package se.torrolia.pos.peripheralservice.core.security;

import java.util.Optional;

/**
 * Interface for authenticating with OCMS auth partner.
 */
public interface OcmsAuth {
  /**
   * Returns empty when no client secret can be found or the token request fails; callers must
   * handle the absent token.
   */
  Optional<OcmsJwtToken> authenticate();
}
