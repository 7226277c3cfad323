package net.rim.shared.service;

import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.shared.broker.BrokerException;

/**
 * Abstract-level Service implementation providing the common start/stop and properties handling.
 * 
 */
public abstract class AbstractService implements Service {

	private final String name;

	private ServiceBroker serviceBroker;

	/**
	 * Volatile so that started() and getProperties(), which read without the lock, see the latest
	 * write.
	 */
	private volatile Properties properties;

	private volatile boolean started;

	/**
	 * Its write lock serializes start, stop and property updates. Subclasses reach it through
	 * getLock, for example to take the read lock.
	 */
	private final ReadWriteLock lock;

	/**
	 * Creates a service with the given name.
	 * 
	 * @param name
	 *            the name of the service
	 */
	protected AbstractService(String name) {
		this.name = name;
		this.lock = new ReentrantReadWriteLock();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getServiceName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ServiceBroker getServiceBroker() {
		return this.serviceBroker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setServiceBroker(ServiceBroker broker) {
		this.serviceBroker = broker;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public final void start() {
		Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			// Calling start twice runs doStart only once.
			if (this.started) {
				return;
			}

			doStart();

			// Set only after doStart returns. If doStart throws, the service stays not started and
			// a later start retries.
			this.started = true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean started() {
		return this.started;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stop() {
		Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (!this.started) {
				return;
			}

			doStop();

			// Cleared only after doStop returns, so a failed stop leaves the service marked
			// started.
			this.started = false;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize() throws BrokerException {
		// nothing to do by default
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setInitialProperties(Properties props)
			throws BrokerException {
		// Properties are stored before onInitialize runs, so the hook can read them through
		// getProperties.
		this.properties = props;
		onInitialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void updateProperties(Properties props) throws BrokerException {
		Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			// Replaced before the hook runs, so onPropertiesUpdated sees the new set. If the hook
			// throws, the new properties remain in place.
			this.properties = props;
			onPropertiesUpdated();
		} finally {
			lock.unlock();
		}
	}

	protected ReadWriteLock getLock() {
		return lock;
	}

	
	public Properties getProperties() {
		return this.properties;
	}

	protected void doStart() {
		// nothing to do by default
	}

	protected void doStop() {
		// nothing to do by default
	}

	protected void onPropertiesUpdated() throws BrokerException {
		// nothing to do by default
	}

	protected void onInitialize() throws BrokerException {
		// nothing to do by default
	}
}
