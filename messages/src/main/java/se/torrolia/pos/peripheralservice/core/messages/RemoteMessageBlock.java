/*
 * Holds one typed block of string data with its own string properties, as a plain Jackson bean
 * whose unset or empty fields are left out of the JSON.
 */
package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessageBlock {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String blockType;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String blockData;

	/**
	 * Starts as an empty map, so properties can be added without calling the setter first.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, String> blockProperties = new HashMap<String, String>();

	public String getBlockType() {
		return blockType;
	}

	public void setBlockType(String type) {
		blockType = type;
	}

	public String getBlockData() {
		return blockData;
	}

	public void setBlockData(String data) {
		blockData = data;
	}

	public Map<String, String> getBlockProperties() {
		return blockProperties;
	}

	public void setBlockProperties(Map<String, String> properties) {
		blockProperties = properties;
	}
}
