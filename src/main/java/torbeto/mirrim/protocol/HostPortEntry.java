/*
 * Carries a key name, host name and port string by passing all three to MirException.
 */
package torbeto.mirrim.protocol;

public class HostPortEntry extends MirException{

	public HostPortEntry(String keyName, String hostName, String portNumber) {
		super(keyName, hostName, portNumber);
	}
}
