package se.torrolia.pos.sco.adapter.itab.domain;

/**
 * The SCO connection configurations contains the information needed to connect to an instance.
 *
 */
public class ItabConnectionConfiguration {

	/* Connection settings */
	private final int port;
	private final String host;
	/**
	 * Milliseconds, as the getter name and the constructor javadoc state.
	 */
	private final int connectionTimeout;
	/**
	 * Milliseconds, per the getter's javadoc. No range is enforced, so zero or negative values are
	 * stored as given.
	 */
	private final int connectionReconnectTime;

	/**
	 * Instantiates the Itab connection instance.
	 * @param port The port of the iTAB device.
	 * @param host The host name or IP address of the iTAB device.
	 * @param connectionTimeout The number of milliseconds to wait for the connection to be established.
	 */
	public ItabConnectionConfiguration(int port, String host,
			int connectionTimeout, int connectionReconnectTime) {
		this.port = port;
		this.host = host;
		this.connectionTimeout = connectionTimeout;
		this.connectionReconnectTime = connectionReconnectTime;
	}

	/**
	 * @return The number of milliseconds before the connection is re-established.
	 */
	public int getConnectionReconnectTime() {
		return connectionReconnectTime;
	}

	/**
	 * @return Returns the number of milliseconds to wait for the connection to be established.
	 */
	public int getConnectionTimeoutMillis() {
		return connectionTimeout;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return "Connection " +
				"[port=" + port +
				", host=" + host +
				", connectionTimeout=" + connectionTimeout +
				", connectionReconnectTime=" + connectionReconnectTime +
				"]";
	}

	/**
	 * Whether an item removed via the 'Remove item' button is validated by weight.
	 * 
	 * @return always {@code true}
	 */
	public boolean isRemoveItemWithWeightValidationEnabled() {
		// This is a constant, not a setting; no constructor argument can turn it off.
		return true;
	}

}
