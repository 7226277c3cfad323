package torbeto.mirrim.mir;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Holds the service-to-service output stream, which stays null until setStream is called.
 */
public class OutputStreamHolder2 extends AbstractHolder {
	private ServiceToServiceFilterOutputStream stream;

	/**
	 * @return the stream
	 */
	public ServiceToServiceFilterOutputStream getStream() {
		return stream;
	}

	/**
	 * @param stream
	 *            the stream to set
	 */
	public void setStream(ServiceToServiceFilterOutputStream stream) {
		this.stream = stream;
	}

}
