/*
 * Holds a reader and a writer stream, both typed as service output streams, each set independently
 * and null until its setter runs.
 */
package torbeto.mirrim.protocol;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamPair extends MessageBase {

	private ServiceToServiceFilterOutputStream reader;
	private ServiceToServiceFilterOutputStream writer;

	public ServiceToServiceFilterOutputStream getWriter() {
		return writer;
	}

	public ServiceToServiceFilterOutputStream getReader() {
		return reader;
	}

	public void setWriter(final ServiceToServiceFilterOutputStream writer) {
		this.writer = writer;
	}

	public void setReader(final ServiceToServiceFilterOutputStream reader) {
		this.reader = reader;
	}
}
