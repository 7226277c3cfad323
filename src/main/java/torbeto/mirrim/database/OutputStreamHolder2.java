/*
 * Mutable holder for one ServiceToServiceFilterOutputStream; the getter returns whatever
 * setOutputStream last stored, or null before any call.
 */
package torbeto.mirrim.database;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputStreamHolder2 extends EmptyHolder {
	private ServiceToServiceFilterOutputStream outputStream;

	public ServiceToServiceFilterOutputStream getOutputStream() {
		try {
			return this.outputStream;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
	public void setOutputStream(ServiceToServiceFilterOutputStream aOutputStream) {
		try {
			this.outputStream = aOutputStream;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}
}
