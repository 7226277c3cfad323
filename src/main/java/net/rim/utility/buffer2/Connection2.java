/*
 * Exposes a sink and a source, plus a setter for the policy factory.
 */
package net.rim.utility.buffer2;

public interface Connection2 {

	BufferSink getSink();
	
	Source2 getSource();

	void setPolicy(PolicyFactory factory);
}
