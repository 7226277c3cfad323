/*
 * Service subinterface that adds only a constant protocol name, set to HTTP.
 */
package torbeto.mirrim.protocol;

import net.rim.shared.service.Service;

public interface ProtocolService extends Service {

	// Protocol name
	public static final String PROTOCOL_NAME = "HTTP";

}
