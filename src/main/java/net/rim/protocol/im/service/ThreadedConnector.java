/*
 * Wraps a MINA socket connector with two thread pools it creates and owns: a cached pool for
 * socket I/O and a fixed pool that runs the filter chain and handler work. `create` builds the
 * whole setup, `connect` opens outgoing connections through it, and `close` shuts both pools down.
 * The static SSL helpers add an SSL filter to a single session, choosing the filter class from
 * configuration and the context from the client/server mode.
 */
package net.rim.protocol.im.service;

import java.net.SocketAddress;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.ssl.SSLFilter20;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.utility.transport.security.ssl.TrustAllSslContexts;

/**
 * A wrapper around the socket connector that properly closes the thread pools
 * associated with it.
 */
public class ThreadedConnector {

	/**
	 * Create the connector using the given name; the name is used to uniquely
	 * identify threads and its thread pools.
	 * 
	 * @param name
	 *            The connector name/prefix.
	 */
	public static ThreadedConnector create(String name) {

		// Threads get a name prefix built from the connector name. For example, "abc" gives
		// "abc-IoThread-", which keeps the pools of separate connectors apart in thread dumps.
		ExecutorService connectorPool = Executors.newCachedThreadPool(new NamedThreadFactory(name + "-IoThread-"));
		// The processor count is the CPU count plus one, so 4 available processors give 5 I/O
		// processors, all drawing threads from `connectorPool`.
		SocketConnector connector = new SocketConnector(Runtime.getRuntime().availableProcessors() + 1, connectorPool);
		SocketConnectorConfig config = connector.getDefaultConfig();
		NamedThreadFactory threadFactory = new NamedThreadFactory(name + "-JobThread-");
		ExecutorService connectorExecutorPool = Executors.newFixedThreadPool(ImService.minaThreadPoolSize,
				threadFactory);
		// With the MANUAL thread model, MINA adds no executor of its own. The "JobsThreadPool"
		// filter added next is then the only place where work moves off the I/O threads.
		config.setThreadModel(ThreadModel.MANUAL);
		connector.getFilterChain().addLast("JobsThreadPool", new ExecutorFilter(connectorExecutorPool));

		// The configured size is in kilobytes, so a value of 64 gives a receive buffer of 65536
		// bytes.
		int socketBufferSize = (ImService.readBufferSizeKb * 1024);
		config.getSessionConfig().setReceiveBufferSize(socketBufferSize);
		// The configured timeout is divided by 1000 with integer division. For example, 30000
		// becomes 30 and 1500 becomes 1, while any value below 1000 becomes 0.
		config.setConnectTimeout(ImService.connectTimeout / 1000);
		// A worker timeout is set only when it is positive; zero or a negative value keeps the
		// connector's own default.
		if (ImService.workerTimeout > 0) {
			connector.setWorkerTimeout(ImService.workerTimeout);
		}

		return new ThreadedConnector(connector, connectorPool, connectorExecutorPool);
	}

	public ConnectFuture connect(SocketAddress sck, IoHandler handler, ProtocolCodecFactory factory) {

		// Each connection gets the caller's handler and codec factory wrapped in a new
		// `ThrottledIoHandler`.
		return connector.connect(sck, new ThrottledIoHandler(handler, factory));
	}

	public static void addSslFilter(IoSession sessionInstance, boolean useClientMode) {

		// In client mode the JVM default SSL context is used; in server mode the context comes
		// from `TrustAllSslContexts`.
		SSLContext context = sslContext(useClientMode);
		// The configured filter class name is compared with `SSLFilter20`'s name. Any other value,
		// null included, selects the older `SSLFilter`.
		if (SSLFilter20.class.getName().equals(ImService.sslFilterClass)) {
			SSLFilter20 sslf = new SSLFilter20(context);
			sslf.setUseClientMode(useClientMode);
			// Using `addFirst` places the SSL filter at the head of this session's chain, ahead of
			// the filters added when the connector was created.
			sessionInstance.getFilterChain().addFirst("SslFilter", sslf);
		} else {
			SSLFilter sslf = new SSLFilter(context);
			sslf.setUseClientMode(useClientMode);
			sessionInstance.getFilterChain().addFirst("SslFilter", sslf);
		}
	}

	private static SSLContext sslContext(boolean useClientMode) {

		if (!useClientMode) {
			return TrustAllSslContexts.getSslContext();
		}
		try {
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			// The checked `NoSuchAlgorithmException` is rethrown unchecked, so `addSslFilter`
			// declares no exceptions.
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Close all the pools associated with the connector.
	 */
	public void close() {

		// `shutdown` stops each pool from taking new tasks but does not wait for running ones to
		// finish.
		jobThreadPool.shutdown();
		ioThreadPool.shutdown();
	}

	/**
	 * Constructor.
	 * 
	 * @param connector
	 *            The socket connector.
	 * @param ioThreadPool
	 *            The connector's IO thread pool.
	 * @param jobThreadPool
	 *            The connector's thread pool used for processing messages.
	 */
	private ThreadedConnector(SocketConnector connector, ExecutorService ioThreadPool, ExecutorService jobThreadPool) {

		this.connector = connector;
		this.ioThreadPool = ioThreadPool;
		this.jobThreadPool = jobThreadPool;
	}

	private final SocketConnector connector;

	private final ExecutorService ioThreadPool;

	private final ExecutorService jobThreadPool;
}
