/*
 * Holds the body of a remote message as a plain Jackson bean: free data text, string properties,
 * an optional status and an ordered list of blocks. Getters return the live collections, so
 * callers add properties and blocks in place; NON_EMPTY leaves null or empty fields out of the
 * JSON.
 */
package se.torrolia.pos.peripheralservice.core.messages;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Payload of a remote message: data, string properties, a status and typed blocks. The status is
 * null until set; RemoteMessageBuilder always sets one.
 */
public class RemoteMessagePayload {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String data;

	/**
	 * Starts empty, so callers can put into it on a new payload without a null check; passing null
	 * to the setter brings null back.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, String> properties = new HashMap<String, String>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private RemoteMessageStatus status;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<RemoteMessageBlock> blocks = new ArrayList<RemoteMessageBlock>();

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public RemoteMessageStatus getStatus() {
		return status;
	}

	public void setStatus(RemoteMessageStatus status) {
		this.status = status;
	}

	public List<RemoteMessageBlock> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<RemoteMessageBlock> blocks) {
		this.blocks = blocks;
	}
}
