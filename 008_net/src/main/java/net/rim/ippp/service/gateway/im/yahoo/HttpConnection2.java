package net.rim.ippp.service.gateway.im.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.packet.PacketFactory;

public class HttpConnection2 extends YahooConnection
{
	/**
	 * Index of the next chunk sent; it advances only when a full buffer is flushed.
	 */
	public int chunkIndex = 0; 
    public Vector pending;
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Sign bit ORed into the chunk index to mark a chunk sent when the stream reports end of
     * input.
     */
    public static int continuationFlag = 0x80000000;
	
  public HttpConnection2()
	{
		super();
	    this.pending = new Vector();
	}
	
  public HttpConnection2(final String deviceAddress)
	{
		super(deviceAddress);
	    this.pending = new Vector();
	}

    /**
     * HTTP connections send no logoff.
     */
    @Override
    public synchronized void sendLogoff() throws IOException
    {
        //Do nothing
    }
     
/**
 * Stops the connection when it has been idle longer than the HTTP timeout.
 */
	@Override
	public synchronized void start() throws IOException
	{
		long now = System.currentTimeMillis();
		// A last activity of zero or less skips the check. The limit is 2 minutes, 120000 ms.
		long lastActive = this.getLastActivity();
		if (lastActive > 0)
		{
			if (now - lastActive >= YahooSharedData.httpTimeoutMillis)
			{
				ProxyLog.log(4, "Http Connection timed out for: " + this.getAddress());
				stop();
			}
		}
	}

/**
 *  Reads the available bytes and forwards them as HTTP return packets.
 * 
 * 
 * @return True if the connection was stopped
 */
	@Override
	public boolean isOpen() throws IOException
	{
		InputStream stream = this.getInputStream();
		String deviceAddress = this.getConnection().getDeviceAddress();
		boolean result = false;
        int bytesRead = 0;
        String yahooAction = null;
        
        DevicePacket dp = null;
		try
		{
            int available = stream.available();
            DataInputStream dataStream = new DataInputStream(stream);
            if (available > 0)
            {
            	int size = 0;
            	// At most maxPacketBytes (24 KB = 24576 bytes) are taken per call.
            	if (available > YahooSharedData.maxPacketBytes)
            	{
            		size = YahooSharedData.maxPacketBytes;
            	} else
            	{
            		size = available;
            	}
            	// The port value serves as the count of bytes still allowed; more available than
            	// that, or none left, ends the connection.
            	if (this.getPort() < available)
            	{
            		throw new IOException(ProxyLog.localize("NUM_OF_BYTES_EXCEEDED"));
                } else if (this.getPort() <= 0)
                {	
                	throw new IOException(ProxyLog.localize("NUM_OF_BYTES_EXCEEDED"));
                }
                byte[] temp = new byte[size];
                stream.read(temp, 0, temp.length);
                
                this.touch();
                
                this.setPort(this.getPort() - temp.length);
                // Bytes collect until this read would reach maxPacketBytes; then the buffer goes
                // out as one chunk and this read starts the next.
                if (this.buffer.size() + temp.length < YahooSharedData.maxPacketBytes)
                {
                	this.buffer.write(temp);
                    
                    try
                    {
                        // Called only for its EOFException, which sends the buffered bytes as the
                        // flagged final chunk.
                        int remaining = stream.available();
                    } catch (EOFException eof)
                    {
                        dp = PacketFactory.createPacket(8195);
                        dp.setData(this.buffer.toByteArray());
                        dp.setHeaderLength((char)this.buffer.size());
                        dp.setSequence(this.chunkIndex | continuationFlag);
                        handlePacket(dp);
                    }
                }
                else
                {
                    dp = PacketFactory.createPacket(8195);
                    dp.setData(this.buffer.toByteArray());
                    dp.setHeaderLength((char)this.buffer.size());
                    dp.setSequence(this.chunkIndex);
                    handlePacket(dp);
                    this.chunkIndex++;

                    try
                    {
                        int remaining = stream.available();
                        // Written after handlePacket reset the buffer, so temp begins the next
                        // chunk.
                        this.buffer.write(temp);
                    } catch (EOFException eof)    
                    {     
                        // At end of input this read goes out alone as the flagged final chunk.
                        dp = PacketFactory.createPacket(8195);
                        dp.setData(temp);
                        dp.setHeaderLength((char)temp.length);
                        dp.setSequence(this.chunkIndex | continuationFlag);
                        handlePacket(dp);
                    }
                }
                
            }
		} catch (EOFException eof)
		{
			// EOF ends the connection quietly; other failures first send an error packet with
			// sequence -252.
			result = true;
			ProxyLog.log(4, "EOF:" + deviceAddress);
		} catch (IOException ex)
		{
			result = true;
            DevicePacket m=new MdsMessagePacket(deviceAddress, ex, true);
            m.setSequence(-252);
            m.send();
		} catch(Throwable obj)
		{
			result = true;
            DevicePacket m=new MdsMessagePacket(deviceAddress, obj, true);
            m.setSequence(-252);
            m.send();
		} finally
		{
			if (result)
			{
				// Runs in finally so every failure path stops the connection.
				this.stop();
			}
		}
		return result;
	}

	// Clears the buffered bytes before handing the packet on
	@Override
	public boolean handlePacket(DevicePacket p) throws IOException
	{
	    // Callers that build a packet from buffer must copy it first, as isOpen does with
	    // toByteArray.
	    buffer.reset();
	    return super.handlePacket(p);
	}
	
/**
 * Closes the handler and removes this connection from the HTTP connection table.
 */
	@Override
	public synchronized void stop() throws IOException
	{
        try
        {
    		if (this.handler2 != null)
    		{
    			this.handler2.close();
    			this.handler2 = null;
            }
        }
        catch(Throwable obj)
        {
        	throw new IOException(obj.toString());
        } finally
        {
        	// Removal from the table happens even when closing the handler failed.
        	String deviceAddress = this.getAddress();

  			//remove this connection from the HTTP connection table
			YahooSharedData.getHttpConnections().remove(deviceAddress);
			this.handler2 = null;
        }
	}
	
  public Vector getPending()
	{
		return this.pending;
	}
	
    public void setPending(Vector p)
	{
		this.pending = p;
	}

}
