package net.rim.protocol.file;

import net.rim.protocol.file.provider.NetworkProvider;

/**
 * Allows a decoupling of the {@link NetworkSession} from an up stream lookup
 * service applied to each {@link NetworkSession}.
 */
public interface NetworkProviderLookup {

	/**
	 * Returns the network provider to use for the given URI.
	 * 
	 * @param uri
	 *            - Artifact to open.
	 * @return {@link NetworkProvider} used to open connections for the URI.
	 */
	public NetworkProvider getNetworkProvider(String uri);
}
