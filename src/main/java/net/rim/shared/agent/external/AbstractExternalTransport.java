/*
 * Gives external transports an idempotent start/stop lifecycle and a subscriber set. When the last
 * subscriber is removed, the transport asks ExternalTransportRegistry to unload it by class name,
 * the same key the registry stores it under.
 */
package net.rim.shared.agent.external;

import java.io.IOException;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * An abstract base class for external transport
 * 
 */
public abstract class AbstractExternalTransport implements ExternalTransport{

	protected abstract void startTransport() throws IOException;
	protected abstract void stopTransport();
	private ConcurrentSkipListSet subscribers = new ConcurrentSkipListSet();
	protected boolean active = false;

	@Override
	public synchronized void start() throws IOException {
		// Guarded by the active flag under the object lock, so repeated start calls run
		// startTransport once. If startTransport throws, active stays false.
		if(!active) {
			startTransport();
			active = true;
		}
	}

	@Override
	public synchronized void stop() {
		if(active) {
			stopTransport();
			active = false;
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}
	
	@Override
	public void addSubscriber(String deviceId) {
		subscribers.add(deviceId);
	}

	@Override
	public void removeSubscriber(String deviceId) {
		subscribers.remove(deviceId);
		// The registry ignores this request for the default transport.
		if(subscribers.size() == 0) {
			ExternalTransportRegistry.unloadTransport(getClass().getName());
		}
	}	
}
