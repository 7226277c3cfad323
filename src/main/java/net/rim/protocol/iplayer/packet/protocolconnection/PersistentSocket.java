package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/*
 * A Socket that is handed back to its server socket for recycling when it is
 * closed. It also sets its input stream to be a PersistentInputStream
 */
public class PersistentSocket extends Socket
{

	private PersistentServerSocket _serverSocket;
	private PersistentInputStream _inputStream;

	/**
	 * Constructor. Created by server socket after accepting new connection.
	 */
	public PersistentSocket(PersistentServerSocket aServerSocket)
	{
		_serverSocket = aServerSocket;
	}

	/**
	 * Called by the user. Actually causes the creator socket to recycle the
	 * connection.
	 */
	public void close() throws IOException
	{
		// Does not close the TCP connection; the server socket may recycle it for another request.
		// closePersistentSocket is the real close.
		_serverSocket.releaseSocket(this);
	}

	/**
	 * Returns a PersistentInputStream.
	 */
	public InputStream getInputStream() throws IOException
	{
		if (_inputStream == null)
		{
			// Created once and cached, so the content limit the server socket sets applies to
			// every later read.
			_inputStream = new PersistentInputStream(super.getInputStream());
		}
		return _inputStream;
	}

	/**
	 * Returns the regular input stream.
	 */
	InputStream getRawInputStream() throws IOException
	{
		// Bypasses the content limit so the server socket can scan for markers between requests.
		return super.getInputStream();
	}

	/**
	 * Actually closes the socket. Called by the creator server socket.
	 */
	void closePersistentSocket() throws IOException
	{
		super.close();
	}
}
