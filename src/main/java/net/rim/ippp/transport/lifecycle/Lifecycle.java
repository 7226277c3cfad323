package net.rim.ippp.transport.lifecycle;

import java.io.IOException;

/**
 * Defines an interface for managing the life cycle of an object, which
 * can be started and stopped.
 *
 */
public interface Lifecycle {

    /**
     * Starts up the implementing object.
     *
     * @exception IOException If any error occurs.
     */
	void start() throws IOException;

    /**
	 * Halts the running of an object.
	 *
	 * @exception IOException Thrown if there is a problem stopping
	 * an object.
	 */
    void stop() throws IOException;
}
