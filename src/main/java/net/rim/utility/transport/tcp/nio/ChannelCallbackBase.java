/*
 * Bridges one TCP channel to a piped stream. Bytes read from the socket are pushed into a
 * PipedOutputStream connected to the caller's PipedInputStream, and outgoing bytes are written
 * straight to the SocketChannel held by the TCPChannel. The selection key and registered flag are
 * stored for SelectorThread, which sets them when it registers the channel. closeCallback closes
 * both ends of the pipe.
 */
package net.rim.utility.transport.tcp.nio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Base implementation of a channel callback that handles channel read and write operations.
 * 
 *
 */

public class ChannelCallbackBase implements ChannelCallback
{
    SelectionKey _key = null;
    boolean      _registered;
    TCPChannel   _channel;
    /**
     * Stays null if the pipe cannot be connected; readFromChannel then discards received bytes.
     */
    OutputStream _outputStream = null;
    PipedInputStream _inputStream;
    String _pin = null;
    
    public ChannelCallbackBase() {
        _channel = null;
    }

    public ChannelCallbackBase(TCPChannel channel, PipedInputStream streamToMDS, String pin ) {
        super();        
        this._channel = channel;
        this._pin = pin;
        _inputStream = streamToMDS;

        try {
            // Connects the output end to streamToMDS. If this throws, for example because that
            // input stream is already connected, the error is swallowed and _outputStream stays
            // null.
            _outputStream = new PipedOutputStream( _inputStream );
        }
        catch (IOException e) {
        }        
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#readFromChannel(byte[])
     */
    public void readFromChannel(byte[] buf) throws IOException
    {
        if (_outputStream != null) {
            _outputStream.write( buf );
            // Flushing notifies any reader blocked on the piped input end.
            _outputStream.flush();
        }
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#writeToChannel(byte[])
     */
    public void writeToChannel(byte[] buf) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(buf);

        // A non-blocking write may send only part of the buffer. For example, 5000 bytes with 3000
        // written leaves rem at 2000, so the loop sleeps 100 ms and resumes from the buffer's
        // current position.
        int rem = buf.length;

        while (rem > 0)
        {
            int ret = this.getChannel().write(buffer);
            rem -= ret;
            if (rem != 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    //do nothing
                }
            }
        }
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#setKey(java.nio.channels.SelectionKey)
     */
    public void setKey(SelectionKey key) {
        this._key = key;
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#getKey()
     */
    public SelectionKey getKey() {
        return _key;
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#isRegistered()
     */
    public boolean isRegistered() {
        return _registered;
    }

    /**
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#setRegistered(boolean)
     */
    public void setRegistered(boolean registered) {
        this._registered = registered;
    }

    /**
     * Closes the output end before the input end. An IOException from the first close skips the
     * second.
     */
    public void closeCallback() {
        try {
        	if (_outputStream != null) {
        		_outputStream.close();
        	}
            if (_inputStream != null) {
            	_inputStream.close();
            }
        } catch (IOException e) {
        }
    }
    
    public String getHostAddress() {
        // Needs the TCPChannel from the three-argument constructor; the no-argument constructor
        // leaves _channel null.
        return _channel.getHostAddress();
    }

    public int getPort() {
        return _channel.getPortNumber();
    }

    public SocketChannel getChannel() {
        return this._channel.getChannel();
    }

	public String getDeviceIdentificationString() {
	    // Log identification falls back to "unknown" when no pin was given.
	    if (_pin == null) {
	        return "unknown";
	    }
	    else {
	        return _pin;
	    }
	}
}
