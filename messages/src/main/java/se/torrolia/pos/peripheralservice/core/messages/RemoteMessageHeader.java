package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Header of a remote message: string properties such as the CorrelationId.
 */
public class RemoteMessageHeader {

	/**
	 * NON_EMPTY drops the properties field from the JSON when the map is null or empty.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, String> properties = new HashMap<String, String>();

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
