/*
 * Periodically publishes a heartbeat for every peripheral type reported by the injected MQTT
 * handlers. On each scheduled tick the type-to-logical-name map is filled from the handlers if it
 * is still empty. Each entry then becomes an OK message carrying the logical name and the current
 * time, which is serialized to JSON and sent on that type's heartbeat topic.
 */
package se.torrolia.pos.peripheralservice.core.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttHandler;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttSender;

@Service
@EnableScheduling
public class HeartBeatService {

  private static final Logger log = LoggerFactory.getLogger(HeartBeatService.class);

  @Autowired private List<MqttHandler> handlers;
  @Autowired private MqttSender sender;

  private Map<String, String> peripherals = new HashMap<>();

  /**
   * Runs at a fixed rate set by torrolia.heartbeat.interval.ms, or every 60000 ms if that is
   * unset; with no handlers the map stays empty and is rebuilt on every tick.
   */
  @Scheduled(fixedRateString = "${torrolia.heartbeat.interval.ms:60000}")
  public void heartBeat() {
    if (peripherals == null || peripherals.isEmpty()) {
      initializePeripheralList();
    }

    peripherals.forEach(this::sendHeartBeat);
  }

  private void sendHeartBeat(String peripheral, String logicalName) {
    log.info("Heartbeat for {} / {}", peripheral, logicalName);
    RemoteMessage message = RemoteMessageBuilder.okMessage();
    message.addPayloadProperty("LogicalName", logicalName);
    message.addPayloadProperty("Timestamp", String.valueOf(System.currentTimeMillis()));

    // For a peripheral type "printer" the topic is "printer/heartbeat".
    String actionTopic = peripheral + "/heartbeat";
    try {
      sender.sendMessage(actionTopic, RemoteMessageBuilder.toJson(message), false);
    } catch (JsonProcessingException e) {
      // A serialization failure is logged and swallowed, so the remaining peripherals still get
      // their heartbeat on this tick.
      log.error("Error while sending message.", e);
    }
  }

  // One entry per peripheral type, each with a fixed logical name.
  private void initializePeripheralList() {
    for (MqttHandler mqttHandler : handlers) {
      // Handlers that share a peripheral type produce one entry, so that type gets a single
      // heartbeat per tick.
      if (!peripherals.containsKey(mqttHandler.getPeripheralType())) {
        peripherals.put(mqttHandler.getPeripheralType(), "logicalName");
      }
    }
  }
}
