package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Status of a remote message: the numeric code as text (see RemoteMessage.StatusCode) and a message.
 */
public class RemoteMessageStatus {

	/**
	 * Both fields are omitted when null or empty, so a status with neither set serialises as {}.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String code;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
