/*
 * Supplies the Paho client factory used by both the inbound and outbound MQTT adapters. Each
 * client it creates carries a PasswordRefresher that checks the stored password with OcmsVerifier
 * before connecting and re-authenticates if the check fails, while the shared connect options get
 * an initial token when the bean is built.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.mqtt.core.DefaultMqttPahoClientFactory;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;

import se.torrolia.pos.peripheralservice.core.security.OcmsAuth;
import se.torrolia.pos.peripheralservice.core.security.OcmsJwtToken;
import se.torrolia.pos.peripheralservice.core.security.OcmsVerifier;

/**
 * Creates MQTT client.
 */
@Configuration
@ComponentScan
public class MqttClientFactory {
    @Value("tcp://${torrolia.mqtt.server.hostname}:${torrolia.mqtt.server.port}")
    private String serverURI;

    @Autowired
    private OcmsAuth ocmsAuth;

    @Bean
    public MqttPahoClientFactory mqttPahoClientFactory() {
        // One interceptor list is shared by every client this factory makes.
        List<ConnectInterceptor> interceptors = Arrays.asList(
            new PasswordRefresher(ocmsAuth, OcmsVerifier::verify));
        DefaultMqttPahoClientFactory factory = new DefaultMqttPahoClientFactory() {
            @Override
            public IMqttClient getClientInstance(String uri, String clientId) throws MqttException {
                // A null URI is swapped for a fixed tcp URI so the client can be constructed; the
                // broker actually contacted comes from the server URIs set in the connect options.
                return new PahoClient(uri == null ? "tcp://NO_URL_PROVIDED" : uri, clientId, interceptors);
            }

            @Override
            public IMqttAsyncClient getAsyncClientInstance(String uri, String clientId) throws MqttException {
                return new AsyncPahoClient(uri == null ? "tcp://NO_URL_PROVIDED" : uri, clientId, interceptors);
            }
        };
        MqttConnectOptions options = configureConnectionOptions();
        factory.setConnectionOptions(options);
        return factory;
    }

    private MqttConnectOptions configureConnectionOptions() {
        // Authenticates once at bean creation; when no token comes back, no user name or password
        // is set here and credentials are left to PasswordRefresher at connect time.
        Optional<OcmsJwtToken> jwt = ocmsAuth.authenticate();
        MqttConnectOptions options = new MqttConnectOptions();

        // Automatic reconnect together with a non-clean session asks the broker to keep session
        // state, such as subscriptions, across reconnects.
        options.setAutomaticReconnect(true);
        options.setServerURIs(new String[] {serverURI});
        options.setCleanSession(false);
        if (jwt.isPresent()) {
            options.setUserName(jwt.get().getClientId());
            options.setPassword(jwt.get().getJwt().toCharArray());
        }
        return options;
    }

}
