package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/*
 * A ServerSocket that creates new PersistentSocks. When a new socket is opened
 * it is placed on the available socket list. Accept returns the next available
 * socket. After a socket is closed it is placed back on the available socket
 * list.
 */
public class PersistentServerSocket extends ServerSocket
{

	/**
	 * Markers written with writeLong and matched in acceptNewConnection. PC_NEWCONNECTION precedes
	 * each request, and PC_CLOSE ends the socket for good.
	 */
	public static final long PC_NEWCONNECTION = 2429900971584047840L;
	public static final long PC_CLOSE = -5308027801756542261L;
	/**
	 * Read timeout in ms given to new sockets, and restored after each wait for a marker.
	 */
	public static final int PERSISTENT_TIMEOUT = 2000;

	private Vector _availableSockets; // Available sockets for recycling
	private Vector _busySockets; // Sockets that have already been accepted
	private Listen4NewSockets _threadNewSockets; // Thread that listens for new connections
	private Vector _threadsNewConnections; // Threads awaiting new connections from existing sockets

	/**
	 * Constructor
	 */
	public PersistentServerSocket() throws IOException
	{
		_availableSockets = new Vector();
		_busySockets = new Vector();
		_threadsNewConnections = new Vector();
	}

	/**
	 * Constructor
	 */
	public PersistentServerSocket(int aPortNumber) throws IOException
	{
		super(aPortNumber);
		_availableSockets = new Vector();
		_busySockets = new Vector();
		_threadsNewConnections = new Vector();
	}

	/**
	 * Constructor
	 */
	public PersistentServerSocket(int aPortNumber, int aNumber) throws IOException
	{
		super(aPortNumber, aNumber);
		_availableSockets = new Vector();
		_busySockets = new Vector();
		_threadsNewConnections = new Vector();
	}

	/**
	 * Constructor
	 */
	public PersistentServerSocket(int aPortNumber, int aNumber, InetAddress anAdress) throws IOException
	{
		super(aPortNumber, aNumber, anAdress);
		_availableSockets = new Vector();
		_busySockets = new Vector();
		_threadsNewConnections = new Vector();
	}

	/**
	 * Waits for new incoming sockets. Sockets added to the available list.
	 */
	private void acceptNewSocket()
	{
		while (true)
		{
			try
			{
				// Get new socket
				PersistentSocket newSocket = new PersistentSocket(this);
				newSocket.setSoTimeout(PERSISTENT_TIMEOUT);
				// Blocks until a client connects. Each accepted socket then gets its own thread to
				// wait for its first marker, so this loop keeps accepting.
				implAccept(newSocket);
				if (newSocket != null)
				{
					// Listen for new connections on a new thread to avoid blocking
					new Listen4NewConnections(this, newSocket);
				}
			}
			catch (IOException e)
			{
				// close interrupts this thread and then closes the server socket, so the failing
				// accept ends the loop. Other failures are logged at level 4 and accepting
				// continues.
				if (Thread.currentThread().isInterrupted())
				{
					return;
				}
				try
				{
					((LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG")).log(
						4,
						LogHelper.getResource("EV_SOCKET_FAILURE") + " : " + e.toString());
				}
				catch (Exception e2)
				{
				}
			}

			if (Thread.currentThread().isInterrupted())
			{
				break;
			}
		}
	}

	/**
	 * Listens for the next connection on an existing socket. When next
	 * connection arrives it is placed on the available socket list.
	 */
	private void acceptNewConnection(PersistentSocket aPersistentSocket)
	{
		try
		{
			// Accept next connection on socket
			int timeOut = aPersistentSocket.getSoTimeout();
			// Waits for the next marker with no timeout, so an idle kept-open socket is not
			// dropped after 2000 ms.
			aPersistentSocket.setSoTimeout(0);
			DataInputStream stream = new DataInputStream(aPersistentSocket.getRawInputStream());
			long readLong = 0;
			while (readLong != PC_NEWCONNECTION)
			{
				// Sliding 8-byte window: each byte enters on the right and the oldest leaves on
				// the left. The marker is therefore found at any offset, and it matches once the
				// last 8 bytes equal its big-endian form from writeLong.
				readLong = ((readLong << 8) | (stream.readByte() & 0xFF));
				// A close marker or an interrupt closes the socket outright. It is never put back
				// on the available list.
				if (readLong == PC_CLOSE || Thread.currentThread().isInterrupted())
				{
					aPersistentSocket.closePersistentSocket();
					aPersistentSocket = null;
					return;
				}
			}
			((PersistentInputStream)aPersistentSocket.getInputStream()).setContentLen(stream.readInt());

			// The 4-byte length after the marker has just set the content limit. The original
			// timeout now governs reads of the request body.
			aPersistentSocket.setSoTimeout(timeOut);
		}
		catch (Exception e)
		{
			try
			{
				// Connection failed close socket
				aPersistentSocket.closePersistentSocket();
				aPersistentSocket = null;
				if (Thread.currentThread().isInterrupted())
				{
					return;
				}
				((LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG")).log(
					4,
					LogHelper.getResource("EV_CONNECTION_FAILURE") + " : " + e.toString());
				return;
			}
			catch (Exception e2)
			{
			}
		}

		// Place socket on available sockets
		synchronized (_availableSockets)
		{
			// notify wakes one waiting accept for each socket added.
			_availableSockets.add(aPersistentSocket);
			_availableSockets.notify();
		}
	}

	/**
	 * Releases socket after its close is called. If the socket is on the busy
	 * list it is removed from it and a new thread waits for its next connection.
	 */
	void releaseSocket(PersistentSocket aPersistentSocket)
	{

		// Remove socket from busy list
		synchronized (_busySockets)
		{
			// Only sockets handed out by accept are recycled. Closing a socket that is not on the
			// busy list, including a second close, does nothing.
			if (_busySockets.contains(aPersistentSocket))
			{
				_busySockets.remove(aPersistentSocket);
				// Listen for new connections on a new thread to avoid blocking
				new Listen4NewConnections(this, aPersistentSocket);
				return;
			}
		}
	}

	/**
	 * Returns next available socket or waits until one becomes available. Once
	 * returned, the socket is placed on the busy list.
	 */
	public Socket accept() throws IOException
	{
		// Create a listener for new connections for first time
		if (_threadNewSockets == null)
		{
			// The first accept starts the single listener thread, which records itself in
			// _threadNewSockets before starting.
			new Listen4NewSockets(this);
		}

		// Get next available socket
		PersistentSocket nextAvailable = null;
		synchronized (_availableSockets)
		{
			if (_availableSockets.size() == 0)
			{
				try
				{
					// An interrupted wait turns into an IOException, and the caller gets no
					// socket.
					_availableSockets.wait();
				}
				catch (InterruptedException e)
				{
					throw new IOException(LogHelper.getResource("PERSISTENT_SERVER_SOCKET_INTERRUPTED") + " " + e.toString());
				}
			}
			// First in, first out: the socket that became available earliest is handed out first.
			nextAvailable = (PersistentSocket)_availableSockets.remove(0);
		}

		// Place socket on busy list
		synchronized (_busySockets)
		{
			_busySockets.add(nextAvailable);
		}
		return nextAvailable;
	}

	/**
	 * Interrupts listening threads and closes all sockets on both busy and
	 * available lists.
	 */
	public void close() throws IOException
	{

		// Close all threads waiting for new socks
		if (_threadNewSockets != null)
		{
			synchronized (_threadNewSockets)
			{
				// Interrupting only marks the thread. super.close at the end is what makes its
				// pending accept fail.
				_threadNewSockets.interrupt();
			}
		}

		// Close all threads waiting for new connections
		synchronized (_threadsNewConnections)
		{
			// Iterated under the same lock the finishing threads take to remove themselves, so the
			// list cannot change during the loop.
			for (int i = 0; i < _threadsNewConnections.size(); i++)
			{
				Thread thr = (Thread)_threadsNewConnections.get(i);
				thr.interrupt();
				// An interrupt does not unblock a socket read, so the waiting socket is closed too.
				((Listen4NewConnections)thr)._socket.closePersistentSocket();
			}
		}

		// Close all available sockets
		synchronized (_availableSockets)
		{
			while (_availableSockets.size() > 0)
			{
				PersistentSocket ps = (PersistentSocket)_availableSockets.remove(0);
				ps.closePersistentSocket();
			}
		}

		// Close all busy sockets
		synchronized (_busySockets)
		{
			while (_busySockets.size() > 0)
			{
				PersistentSocket ps = (PersistentSocket)_busySockets.remove(0);
				ps.closePersistentSocket();
			}
		}
		// The listening socket closes last, after every pooled socket.
		super.close();
	}

	/**
	 * Thread that constantly listens for new sockets.
	 */
	private class Listen4NewSockets extends Thread
	{

		private PersistentServerSocket _serverSocket;

		/**
		 * Constructor
		 */
		Listen4NewSockets(PersistentServerSocket aServerSocket)
		{
			// Trying to create second new sockets thread. This is a singleton
			if (_threadNewSockets != null)
			{
				// Only one listener may exist per server socket. The field is set before start, so
				// later checks see it.
				throw new IllegalStateException(LogHelper.getResource("LISTEN4NEWSOCKETS_SINGLETON"));
			}
			_threadNewSockets = this;
			_serverSocket = aServerSocket;
			start();
		}

		public void run()
		{
			_serverSocket.acceptNewSocket();
		}
	}

	/**
	 * Thread that listens to new connections for existing sockets.
	 */
	private class Listen4NewConnections extends Thread
	{

		private PersistentServerSocket _serverSocket;
		private PersistentSocket _socket;

		/**
		 * Constructor
		 */
		Listen4NewConnections(PersistentServerSocket aServerSocket, PersistentSocket aSocket)
		{
			_serverSocket = aServerSocket;
			_socket = aSocket;
			synchronized (_threadsNewConnections)
			{
				_threadsNewConnections.add(this);
			}
			// start comes last, so the thread sees its fields already set.
			start();
		}

		public void run()
		{
			_serverSocket.acceptNewConnection(_socket);
			synchronized (_threadsNewConnections)
			{
				// Deregisters once the socket is queued or closed, so close only interrupts
				// threads that are still waiting.
				_threadsNewConnections.remove(this);
			}
		}
	}
}
