/*
 * Synchronous Paho client whose inner asynchronous client is an AsyncPahoClient, so blocking
 * connects also run the ConnectInterceptors.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

public class PahoClient extends MqttClient {
    public PahoClient(String serverURI, String clientId, List<ConnectInterceptor> interceptors)
        throws MqttException {
        super(serverURI, clientId, null);

        // Replaces the async client the superclass constructor created; the synchronous methods
        // delegate to this field.
        aClient = new AsyncPahoClient(serverURI, clientId, interceptors);
    }
}
