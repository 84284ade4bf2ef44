/*
 * Callback that receives each delimited XML message the connection reads.
 */
package se.torrolia.pos.sco.adapter.itab.socket.communication;

public interface ItabTcpMessageListener {
	public void messageReceived(String messageAsString);

}
