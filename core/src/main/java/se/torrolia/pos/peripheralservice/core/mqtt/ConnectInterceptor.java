package se.torrolia.pos.peripheralservice.core.mqtt;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Interceptor used to capture MqttConnectOptions before it is used to connect an Async MQTT client.
 */
public interface ConnectInterceptor {

    /**
     * May change the options in place; they are used right after this call returns.
     */
    void capture(MqttConnectOptions options);

}
