package net.rim.protocol.im.service;

import java.io.IOException;
import java.net.SocketAddress;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionRecycler;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.ssl.SSLFilter20;
import org.apache.mina.transport.socket.nio.DatagramAcceptor;

import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.utility.transport.security.ssl.TrustAllSslContexts;

/**
 * A wrapper around the datagram acceptor that properly closes the thread pools
 * associated with it.
 */
public class UdpAcceptor {

	/**
	 * Create the connector using the given name; the name is used to uniquely
	 * identify threads and its thread pools.
	 * 
	 * @param name
	 *            The connector name/prefix.
	 * @param recycler
	 *            The session recycler.
	 * @param reuseAddress
	 *            Whether the local address may be reused.
	 */
	public static UdpAcceptor create(String name, IoSessionRecycler recycler, boolean reuseAddress) {

		// IO threads come from a cached pool and carry their own name prefix, so they can be told
		// apart from those of TCP connectors.
		ExecutorService acceptorPool = Executors
				.newCachedThreadPool(new NamedThreadFactory(name + "-UdpAcceptorIoThread-"));
		DatagramAcceptor acceptor = new DatagramAcceptor(acceptorPool);
		// The recycler is set on the default config, so every binding made through this acceptor
		// uses it for its datagram sessions.
		acceptor.getDefaultConfig().setSessionRecycler(recycler);
		NamedThreadFactory threadFactory = new NamedThreadFactory(name + "-UdpAcceptorJobThread-");
		// The UDP job pool has its own configured size, independent of the TCP connector's pool.
		ExecutorService acceptorExecutorPool = Executors.newFixedThreadPool(ImService.udpThreadPoolSize,
				threadFactory);
		// MANUAL keeps MINA from inserting its own executor, so the filter added next is the only
		// hand-off to job threads.
		acceptor.getDefaultConfig().setThreadModel(ThreadModel.MANUAL);
		acceptor.getFilterChain().addLast("UdpAcceptor-JobsThreadPool", new ExecutorFilter(acceptorExecutorPool));

		// The configured value is in kilobytes. For example, 64 gives a 65536-byte receive buffer.
		acceptor.getDefaultConfig().getSessionConfig()
				.setReceiveBufferSize(ImService.readBufferSizeKb * 1024);
		// IPTOS_LOWDELAY
		acceptor.getDefaultConfig().getSessionConfig().setTrafficClass(16);
		// This must be set before bind() to affect the sockets that bind() opens.
		acceptor.getDefaultConfig().getSessionConfig().setReuseAddress(reuseAddress);

		return new UdpAcceptor(acceptor, acceptorPool, acceptorExecutorPool);
	}

	public void bindWithCodec(SocketAddress sck, IoHandler handler, ProtocolCodecFactory factory) throws IOException {

		// With no codec factory the handler is bound as given, without the ThrottledIoHandler
		// wrapper. bind() always takes this branch.
		if (factory != null) {
			acceptor.bind(sck, new ThrottledIoHandler(handler, factory));
		} else {
			acceptor.bind(sck, handler);
		}
	}

	public void bind(SocketAddress sck, IoHandler handler) throws IOException {

		bindWithCodec(sck, handler, null);
	}
	
	public void unbind(SocketAddress sck) {
		
		acceptor.unbind(sck);
	}
	
	public void unbindAll() {
		
		acceptor.unbindAll();
	}
	
	public IoSession newSession(SocketAddress sck, SocketAddress local) {
		
		return acceptor.newSession(sck, local);
	}
	
	public static void addSslFilter(IoSession sessionInstance, boolean useClientMode) {

		// The SSL filter is chosen and placed exactly as in ThreadedConnector.addSslFilter.
		SSLContext context = sslContext(useClientMode);
		if (SSLFilter20.class.getName().equals(ImService.sslFilterClass)) {
			SSLFilter20 sslf = new SSLFilter20(context);
			sslf.setUseClientMode(useClientMode);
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
			// In client mode the JVM default context is used. NoSuchAlgorithmException is rethrown
			// unchecked.
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Unbind all addresses and close all the pools associated with the
	 * acceptor.
	 */
	public void close() {

		// Addresses are unbound first, so no new datagrams are dispatched into pools that are
		// shutting down.
		acceptor.unbindAll();
		// shutdown() does not wait. The job pool is stopped before the IO pool, and queued tasks
		// still run.
		jobThreadPool.shutdown();
		ioThreadPool.shutdown();
	}

	/**
	 * Constructor.
	 * 
	 * @param acceptor
	 *            The datagram acceptor.
	 * @param ioThreadPool
	 *            The acceptor's IO thread pool.
	 * @param jobThreadPool
	 *            The acceptor's thread pool used for processing messages.
	 */
	private UdpAcceptor(DatagramAcceptor acceptor, ExecutorService ioThreadPool, ExecutorService jobThreadPool) {

		this.acceptor = acceptor;
		this.ioThreadPool = ioThreadPool;
		this.jobThreadPool = jobThreadPool;
	}

	private final DatagramAcceptor acceptor;

	private final ExecutorService ioThreadPool;

	private final ExecutorService jobThreadPool;
}
