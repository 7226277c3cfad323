/*
 * Serializable holder for a connection's host, port, name, path and timeout, filled through
 * setters or by splitting a "host:port" string, and rendered by toString as a comma-joined line.
 */
package torbeto.mirrim.protocol;

import java.io.Serializable;

public class ConnectionInfo implements Serializable {

	protected String host;
	protected String port;
	protected String name;
	protected String path;

	protected long timeout;

	protected static final String SEPARATOR = ",";

	public ConnectionInfo() {
		super();
	}

	/**
	 * Splits at the first colon, so "localhost:8080" gives host "localhost" and port "8080"; with
	 * no colon, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public ConnectionInfo(final String str) {
		super();
		int colonIndex;

		colonIndex = str.indexOf(':');
		setHost(str.substring(0, colonIndex));
		setPort(str.substring(colonIndex + 1));
	}

	public String getPath() {
		return path;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getName() {
		return name;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setPath(final String str) {
		this.path = str;
	}

	public void setHost(final String str) {
		this.host = str;
	}

	public void setPort(final String str) {
		this.port = str;
	}

	public void setName(final String str) {
		this.name = str;
	}

	public void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Path is left out of the output, and unset strings print as "null", so an instance built from
	 * "h:80" prints "h,80,null,0".
	 */
	public String toString() {
		final StringBuffer buf = new StringBuffer();

		buf.append(getHost());
		buf.append(ConnectionInfo.SEPARATOR);
		buf.append(getPort());
		buf.append(ConnectionInfo.SEPARATOR);
		buf.append(getName());
		buf.append(ConnectionInfo.SEPARATOR);
		buf.append(getTimeout());

		return buf.toString();
	}
}
