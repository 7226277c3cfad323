/*
 * Lifecycle and subscriber contract that ExternalTransportRegistry and AbstractExternalTransport
 * work against for each external transport.
 */
package net.rim.shared.agent.external;

import java.io.IOException;

/**
 * External transport interface
 * 
 */
public interface ExternalTransport {
	public void start() throws IOException;

	public void stop();

	public boolean isActive();
	
	public void addSubscriber(String subscriber);
	
	public void removeSubscriber(String subscriber);
	
}
