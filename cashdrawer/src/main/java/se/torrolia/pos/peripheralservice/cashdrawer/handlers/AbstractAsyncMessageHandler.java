/*
 * Base for MQTT request handlers whose reply may arrive later. run parses the JSON payload into a
 * RemoteMessage, reads its CorrelationId header and passes both to processResponse.
 * processResponse waits on the future from the subclass's processMessage and publishes either the
 * response or an error message on the peripheral type slash action name topic. The correlation id
 * is copied onto each reply so the requester can match it to its request.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.Message;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttHandler;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttSender;

public abstract class AbstractAsyncMessageHandler implements MqttHandler {

    private static final String CORRELATION_ID = "CorrelationId";

    protected final Logger log;

    @Autowired
    private MqttSender sender;

    protected AbstractAsyncMessageHandler(Logger log) {
        this.log = log;
    }

    @Override
    public final void run(Message<?> message) {

        String topic = (String) message.getHeaders().get(MqttHeaders.RECEIVED_TOPIC);
        String payload = (String) message.getPayload();
        // This stays empty when parsing fails, so a reply to an unparseable payload carries an
        // empty CorrelationId.
        String correlationId = "";

        log.info(topic);
        log.info(payload);

        try {
            RemoteMessage remoteMessage = RemoteMessageBuilder.toMessage(payload);
            correlationId = remoteMessage.getHeaderProperty(CORRELATION_ID);
            processResponse(remoteMessage, correlationId);
        } catch (IOException e) {
            log.error("Error when parsing remote message.", e);
            sendResponse(RemoteMessageBuilder.errorMessage(e.getMessage())
                    .addHeaderProperty(CORRELATION_ID, correlationId));
        }
    }

    protected void processResponse(RemoteMessage remoteMessage, String correlationId) {
        CompletableFuture<RemoteMessage> responseFuture = processMessage(remoteMessage);
        // This runs on whatever thread completes the future, possibly an executor thread long
        // after run has returned. An exceptional completion is answered through errorMessage with
        // just the error's message.
        responseFuture.whenComplete(((response, error) -> {
            if (error == null) {
                response.addHeaderProperty(CORRELATION_ID, correlationId);
                this.sendResponse(response);
            } else {
                this.sendResponse(RemoteMessageBuilder.errorMessage(
                        error.getMessage())
                        .addHeaderProperty(CORRELATION_ID, correlationId));
            }
        }));
    }

    protected abstract CompletableFuture<RemoteMessage> processMessage(RemoteMessage remoteMessage);

    private void sendResponse(RemoteMessage responseMessage) {
        // Replies go to the request's own action topic, for example cashdrawer/ followed by the
        // action name for the cash drawer handlers.
        final String actionTopic = getPeripheralType() + "/" + getActionName();

        try {
            String payload = RemoteMessageBuilder.toJson(responseMessage);
            sender.sendMessage(actionTopic, payload, false);
        } catch (JsonProcessingException e) {
            log.error("[CashDrawer: SendResponse] Error when constructing response message.", e);
        }
    }
}
