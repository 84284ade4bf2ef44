/*
 * ConnectInterceptor that keeps the connect credentials current: before a connect it tests the
 * stored password with the injected verifier and, if the test fails, fetches a new JWT and writes
 * its client id and token into the options as user name and password.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import se.torrolia.pos.peripheralservice.core.security.OcmsAuth;

/**
 * Refresh the Password if needed.
 */
public class PasswordRefresher implements ConnectInterceptor {

    private final OcmsAuth ocmsAuth;
    private final Predicate<String> tokenVerifier;

    /**
     * Constructor with auth and verifier.
     * 
     * @param ocmsAuth auth for password
     * @param tokenVerifier verifier of token
     */
    public PasswordRefresher(OcmsAuth ocmsAuth, Predicate<String> tokenVerifier) {
        this.ocmsAuth = ocmsAuth;
        this.tokenVerifier = tokenVerifier;
    }

    @Override
    public void capture(MqttConnectOptions options) {
        char[] chars = options.getPassword();
        // A missing password is tested as an empty string.
        String token = chars != null ? String.valueOf(chars) : "";
        if (!tokenVerifier.test(token)) {
            // If authentication yields nothing, the options are left unchanged and the connect
            // goes ahead with the old credentials.
            ocmsAuth.authenticate().ifPresent(jwt -> {
                options.setUserName(jwt.getClientId());
                options.setPassword(jwt.getJwt().toCharArray());
            });
        }
    }
}
