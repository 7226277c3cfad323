/*
 * Lets a caller set and read a session's domain and user id, toggle its active state, and reset
 * it.
 */
package net.rim.ippp.a.b.g.w.messaging;

public interface ServiceSession {

	public void setDomain(String domain);
	
	public String getDomain();
	
	public String getUserId();
	
	public void setUserId(String userId);

	public void setActive(boolean active);

	public void reset();
}
