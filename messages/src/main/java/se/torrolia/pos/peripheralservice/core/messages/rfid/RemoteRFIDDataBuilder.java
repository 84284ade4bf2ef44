/*
 * Creates empty RemoteRFIDData instances and converts them to and from JSON with a single Jackson
 * mapper shared by all calls.
 */
package se.torrolia.pos.peripheralservice.core.messages.rfid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RemoteRFIDDataBuilder {

	private RemoteRFIDDataBuilder() {
	}

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * The new instance has tagCount 0 and an empty tag list that is not null.
	 */
	public static RemoteRFIDData createRemoteRFIDData() {
		return new RemoteRFIDData();
	}

	public static RemoteRFIDData toMessage(String json) throws IOException {
		return objectMapper.readValue(json, RemoteRFIDData.class);
	}

	public static String toJson(RemoteRFIDData remoteMessage) throws JsonProcessingException {
		return objectMapper.writeValueAsString(remoteMessage);
	}
}
