/*
 * Contract for the TCP link to the ITAB side: connect with a delay and retry count, send XML
 * strings, and pass each received message to the listener set before connecting.
 */
package se.torrolia.pos.sco.adapter.itab.socket.communication;

import java.io.IOException;

import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;

public interface ItabTcpConnection {

	public void setItabTcpMessageListener(ItabTcpMessageListener listener);

	public boolean connect(ItabConnectionConfiguration config, long delayTimeInMillis, int noOfRetries)
			throws InterruptedException, IOException;

	public void disconnect();
	
	public boolean isConnected();

	public void sendMessage(String xml);

}
