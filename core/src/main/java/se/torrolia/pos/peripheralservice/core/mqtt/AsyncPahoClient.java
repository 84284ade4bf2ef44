/*
 * Paho asynchronous client that runs each registered ConnectInterceptor on the connect options
 * just before connecting, so interceptors can change credentials or other settings in place.
 */
package se.torrolia.pos.peripheralservice.core.mqtt;

import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.TimerPingSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async Paho client.
 */
public class AsyncPahoClient extends MqttAsyncClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncPahoClient.class);
    private final List<ConnectInterceptor> interceptors;

    public AsyncPahoClient(String serverURI, String clientId, List<ConnectInterceptor> interceptors)
        throws MqttException {
        // TimerPingSender drives the keep-alive pings with a timer.
        super(serverURI, clientId, null, new TimerPingSender());
        this.interceptors = interceptors;
    }

    @Override
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback)
        throws MqttException {
        // Interceptors run in list order on the same options object that is then passed to the
        // superclass, so their edits take effect; a failing interceptor is logged and neither
        // stops the others nor the connect.
        interceptors.forEach(i -> {
            try {
                i.capture(options);
            } catch (Exception e) {
                LOGGER.error("Interceptor failure " + i.getClass(), e);
            }
        });
        return super.connect(options, userContext, callback);
    }
}
