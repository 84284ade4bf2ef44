/*
 * Models a remote message as a header plus a payload that Jackson turns into and out of JSON.
 * Convenience accessors reach through the payload to its status code, status message and string
 * property map, and through the header to its property map. They are marked ignored, so the JSON
 * holds only the header and the payload. StatusCode maps named outcomes to numeric codes, and
 * typed property reads convert the stored strings when asked.
 */
package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.NoSuchElementException;

public class RemoteMessage {

	/**
	 * Codes are stored in the status as their decimal strings; for example, OUT_OF_PAPER is stored
	 * as "102".
	 */
	public enum StatusCode {
		OK(0),
		UNKNOWN_ERROR(1),
		BAD_ARGUMENT(2),
		MISSING_ARGUMENT(3),
		COVER_OPEN(101),
		OUT_OF_PAPER(102),
		BITMAP_TOO_LARGE(103),
		BAD_BITMAP_FORMAT(104),
		IMAGE_NOT_IN_CACHE(105);

		private final int value;

		StatusCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
		public String getStringValue() {
			return String.valueOf(value);
		}

		/**
		 * Compares the input against each code's decimal string. "102" gives OUT_OF_PAPER, while
		 * "7", " 102" or null all fall back to UNKNOWN_ERROR instead of throwing.
		 */
		public static StatusCode fromCode(final String code) {
			for (StatusCode v : values()) {
				if (v.getStringValue().equalsIgnoreCase(code)) {
					return v;
				}
			}

			return UNKNOWN_ERROR;
		}
	}

	/**
	 * Left out of the JSON when null or empty.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private RemoteMessageHeader header = new RemoteMessageHeader();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private RemoteMessagePayload payload = new RemoteMessagePayload();

	public RemoteMessageHeader getHeader() {
		return header;
	}

	public RemoteMessage setHeader(RemoteMessageHeader header) {
		this.header = header;
		return this;
	}

	public RemoteMessagePayload getPayload() {
		return payload;
	}

	public RemoteMessage setPayload(RemoteMessagePayload payload) {
		this.payload = payload;
		return this;
	}

	@JsonIgnore
	public String getPayloadData() {
		return getPayload().getData();
	}

	@JsonIgnore
	public RemoteMessage setStatusCode(String statusCode) {
		getPayload().getStatus().setCode(statusCode);
		return this;
	}

	@JsonIgnore
	public String getStatusCode() {
		return getPayload().getStatus().getCode();
	}

	@JsonIgnore
	public RemoteMessage setStatusMessage(String message) {
		getPayload().getStatus().setMessage(message);
		return this;
	}

	@JsonIgnore
	public String getStatusMessage() {
		return getPayload().getStatus().getMessage();
	}

	@JsonIgnore
	public RemoteMessage addHeaderProperty(String key, String value) {
		getHeader().getProperties().put(key, value);
		return this;
	}

	@JsonIgnore
	public RemoteMessage addPayloadProperty(String key, String value) {
		getPayload().getProperties().put(key, value);
		return this;
	}

	@JsonIgnore
	public String getHeaderProperty(String key) {
		return getHeader().getProperties().get(key);
	}

	@JsonIgnore
	public String getPayloadProperty(String key) {
		return getPayload().getProperties().get(key);
	}

	@JsonIgnore
	@SuppressWarnings("unchecked")
	public <T> T getPayloadProperty(Class<T> returnType, String key) {
		// A missing value and an empty value are treated the same and raise
		// NoSuchElementException. The branches below are tried in order, so Object.class matches
		// the String check first and gets the raw string.
		String stringValue = getPayload().getProperties().get(key);

		if (stringValue == null || stringValue.isEmpty()) {
			throw new NoSuchElementException(String.format("Key: %s", key));
		}

		if (returnType.isAssignableFrom(String.class)) {
			return (T) stringValue;
		}

		// A stored "42" gives 42 for Integer or 42L for Long, and non-numeric text throws
		// NumberFormatException.
		if (returnType.isAssignableFrom(Integer.class)) {
			Integer value = Integer.parseInt(stringValue);
			return (T) value;
		}

		if (returnType.isAssignableFrom(Boolean.class)) {
			// Only "true", in any letter case, gives true; any other text gives false instead of
			// an error.
			Boolean value = Boolean.parseBoolean(stringValue);
			return (T) value;
		}

		if (returnType.isAssignableFrom(Long.class)) {
			Long value = Long.parseLong(stringValue);
			return (T) value;
		}

		throw new ClassCastException(String.format("The return type %s is not supported by this method.",
				returnType.getTypeName()));
	}
}
