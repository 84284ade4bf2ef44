/*
 * Builds RemoteMessage instances with the header, payload and status already linked. It can preset
 * the status for success or error replies, and it converts messages to and from JSON through one
 * shared Jackson mapper.
 */
package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RemoteMessageBuilder {
	
	private RemoteMessageBuilder() {}

	
	public static RemoteMessage createRemoteMessage() {
		RemoteMessage responseMessage = new RemoteMessage();
		RemoteMessageHeader responseHeader = new RemoteMessageHeader();
		RemoteMessagePayload responsePayload = new RemoteMessagePayload();
		RemoteMessageStatus responseStatus = new RemoteMessageStatus();

		// Every call creates new header, payload and status objects, so no two messages built here
		// share them.
		responsePayload.setStatus(responseStatus);
		responseMessage.setHeader(responseHeader);
		responseMessage.setPayload(responsePayload);

		return responseMessage;
	}
	
	public static RemoteMessage okMessage() {
		RemoteMessage message = createRemoteMessage();
		message.setStatusCode(RemoteMessage.StatusCode.OK.getStringValue());
		return message;
	}

	public static RemoteMessage errorMessage(String errorMessage) {
		// Defaults to UNKNOWN_ERROR, so the status code becomes "1".
		return errorMessage(RemoteMessage.StatusCode.UNKNOWN_ERROR, errorMessage);
	}

	public static RemoteMessage errorMessage(RemoteMessage.StatusCode statusCode, String errorMessage) {
		RemoteMessage message = createRemoteMessage();
		message.setStatusCode(statusCode.getStringValue());
		message.getPayload().getStatus().setMessage(errorMessage);
		return message;
	}
	
	
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Malformed JSON, or JSON whose shape Jackson cannot map onto RemoteMessage, raises
	 * IOException.
	 */
	public static RemoteMessage toMessage(String json) throws IOException {
		return objectMapper.readValue(json, RemoteMessage.class);
	}
	
	public static String toJson(RemoteMessage remoteMessage) throws JsonProcessingException {
		return objectMapper.writeValueAsString(remoteMessage);
	}
}
