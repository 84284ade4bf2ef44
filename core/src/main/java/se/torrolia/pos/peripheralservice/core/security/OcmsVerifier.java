/*
 * Checks ID tokens with one shared, static verifier that requires a fixed issuer and loads signing
 * keys from a fixed certificate location, turning every outcome into a boolean.
 */
package se.torrolia.pos.peripheralservice.core.security;

import com.google.auth.oauth2.TokenVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements simplified verification of OCMS TOKENs.
 */
public class OcmsVerifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(OcmsVerifier.class);
    /**
     * Built once when the class loads and shared by every call to verify.
     */
    private static final TokenVerifier verifier = TokenVerifier.newBuilder()
            .setIssuer("https://auth.tokenissuer.example/")
            .setCertificatesLocation("https://auth.tokenissuer.example/.well-known/jwks.json")
            .build();

    /**
     * Throwing here blocks creating an instance, even through reflection.
     */
    private OcmsVerifier() {
        throw new AssertionError(
                "No " + OcmsVerifier.class.getName() + " instance for you! ");
    }

    /**
     * Any exception, such as one for a malformed or rejected token, returns false instead of
     * reaching the caller.
     */
    public static boolean verify(String idToken) {
        try {
            // If the token is valid, a JsonWebSignature.Payload object is returned
            return verifier.verify(idToken) != null;
        }
        catch (Exception e) {
            LOGGER.error("TOKEN verification failure. {}", e.getMessage());
            return false;
        }

    }
}
