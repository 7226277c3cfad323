package net.rim.shared.service.status;

import net.rim.protocol.srp.SRPSession;

/**
 * Transport describes an endpoint
 * that can be used by the HealthMonitor.
 * 
 */
public interface Transport {

	/**
	 * connects
	 * 
	 * @param host String
	 * @param port int
	 * @param timeout_msec int
	 * @return true if connect is successful, false if not
	 */
	public abstract boolean connect(String host, int port, int timeout_msec);
		
	/**
	 * processes pending work stored in the transport.
	 * 
	 */
	public abstract void processPending();
	
	/**
	 * delivers an SRPSession via the transport.
	 * 
	 */
	public abstract void deliver(SRPSession s, boolean global_retries) throws Exception;
		
}
