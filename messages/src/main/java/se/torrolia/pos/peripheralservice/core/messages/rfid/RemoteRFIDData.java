/*
 * Carries a count of RFID tags and a list of per-tag data as a Jackson bean; nothing here keeps
 * tagCount equal to the size of the list.
 */
package se.torrolia.pos.peripheralservice.core.messages.rfid;

import java.util.ArrayList;
import java.util.List;

public class RemoteRFIDData {

	private int tagCount;
	
	List<RemoteRFIDTagData> tagData = new ArrayList<>();

	public int getTagCount() {
		return tagCount;
	}

	public void setTagCount(int tagCount) {
		this.tagCount = tagCount;
	}

	public List<RemoteRFIDTagData> getTagData() {
		return tagData;
	}

	public void setTagData(List<RemoteRFIDTagData> tagData) {
		this.tagData = tagData;
	}
	
}
