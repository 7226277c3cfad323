/*
 * Holds two ServiceToServiceFilterOutputStream references, inStream and outStream, each set and
 * read on its own; both are null until their setter runs.
 */
package torbeto.mirrim.database;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamPair2 extends EmptyPlaceholder {
	private ServiceToServiceFilterOutputStream inStream;
	private ServiceToServiceFilterOutputStream outStream;

	public ServiceToServiceFilterOutputStream getOutStream() {
		try {
			return this.outStream;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
	/**
	 * Returns the same reference setInStream stored, with no copy.
	 */
	public ServiceToServiceFilterOutputStream getInStream() {
		try {
			return this.inStream;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}

	public void setOutStream(ServiceToServiceFilterOutputStream aOutStream) {
		try {
			this.outStream = aOutStream;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	public void setInStream(ServiceToServiceFilterOutputStream aInStream) {
		try {
			this.inStream = aInStream;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}
}
