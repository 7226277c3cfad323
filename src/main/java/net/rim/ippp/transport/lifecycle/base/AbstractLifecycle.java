package net.rim.ippp.transport.lifecycle.base;

import java.io.IOException;
import java.util.Properties;

import net.rim.ippp.transport.lifecycle.Lifecycle;

/**
 * <p>Abstract implementation of Lifecycle interface.  This class keeps
 * track of the object's status, and configuration information.</p>
 *
 */
public abstract class AbstractLifecycle implements Lifecycle {

    /**
     * Nothing in this class changes running; subclasses must set it in start() and stop() for
     * isRunning() to be accurate.
     */
    public boolean running = false;
    /**
     * Stays null until setConfig() is called; the reference is stored as given.
     */
    public Properties config;

    /**
     * Sets the configuration properties.
     *
     * @param config Configuration properties.
     */
    public void setConfig(Properties config) {
		this.config = config;
    }

    /**
     * Determines whether or not the object is currently running.
     *
     * @return true if the object is running, or false otherwise.
     */
    public boolean isRunning() {
		return running;
    }

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;
}
