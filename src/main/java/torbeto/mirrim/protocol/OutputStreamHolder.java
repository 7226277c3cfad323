/*
 * Subclass of PushMarker carrying one output stream, null until setStream is called.
 */
package torbeto.mirrim.protocol;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputStreamHolder extends PushMarker {

	private ServiceToServiceFilterOutputStream stream;

	public ServiceToServiceFilterOutputStream getStream() {
		return stream;
	}

	public void setStream(final ServiceToServiceFilterOutputStream stream) {
		this.stream = stream;
	}
}
