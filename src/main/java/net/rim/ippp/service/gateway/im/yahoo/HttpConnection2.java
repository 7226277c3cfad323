/*
 * Relays bytes arriving on a device's HTTP-side input stream upward as packets, grouped into
 * chunks below PACKET_SIZE. On each call, read takes at most PACKET_SIZE bytes, charges them
 * against the connection's byte budget, refreshes the start time that timeout measures idleness
 * from, and either appends them to buffer or first flushes buffer as a numbered chunk. sendPacket
 * clears buffer on every send, so the next bytes begin a new chunk. Any read failure ends in
 * disconnect, which stops the handler and drops the connection from the shared HTTP connection
 * table.
 */
package net.rim.ippp.service.gateway.im.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactory;
import net.rim.shared.service.log.LogService;

public class HttpConnection2 extends YahooConnection
{
	/**
	 * Index of the next full chunk, used as the packet status and bumped after each full-chunk
	 * send.
	 */
	public int chunkIndex = 0; 
    /**
     * This class only stores it and hands it out through getPending and setPending.
     */
    public Vector pending;
    /**
     * Bytes read but not yet sent; sendPacket empties it.
     */
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Top bit of the int status, OR-ed with chunkIndex, e.g. chunk 2 gives 0x80000002.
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

    @Override
    public synchronized void logout() throws IOException
    {
        //Do nothing
    }
     
/**
 * Stops the connection when it has been idle longer than the HTTP timeout.
 */
	@Override
	public synchronized void timeout() throws IOException
	{
		// Idleness is measured from getStartTime, which read resets after each completed read; a
		// start time of zero or less never times out.
		long now = System.currentTimeMillis();
		long lastActive = this.getStartTime();
		if (lastActive > 0)
		{
			if (now - lastActive >= YahooSharedData.httpTimeoutMillis)
			{
				YahooLogger.log(LogService.LEVEL_DEBUG, "Http Connection timed out for: " + this.getDeviceIdentificationString());
				disconnect();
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
	public boolean read() throws IOException
	{
		InputStream stream = this.getInputStream();
		// Labels both the EOF log line and any error packet sent up.
		String deviceAddress = this.getDeviceConnection().getDeviceIdentificationString();
		boolean result = false;
        int bytesRead = 0;
        String yahooAction = null;
        
        YahooPacket dp = null;
		try
		{
            int available = stream.available();
            DataInputStream dataStream = new DataInputStream(stream);
            if (available > 0)
            {
            	int size = 0;
            	// size is the smaller of available and PACKET_SIZE, so one call never takes more
            	// than a single chunk's worth.
            	if (available > YahooSharedData.PACKET_SIZE)
            	{
            		size = YahooSharedData.PACKET_SIZE;
            	} else
            	{
            		size = available;
            	}
            	// Fails when the remaining budget cannot cover every available byte, not just
            	// size, or is already used up; the IOException is handled below and disconnects.
            	if (this.getNumberOfBytesLeftToSend() < available)
            	{
            		throw new IOException(YahooLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                } else if (this.getNumberOfBytesLeftToSend() <= 0)
                {	
                	throw new IOException(YahooLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                }
                byte[] temp = new byte[size];
                dataStream.readFully(temp, 0, temp.length);
                
                // Reset only after the bytes are fully read, so idleness counts from the last
                // completed read.
                this.resetStartTime();
                
                // The budget is charged for the bytes actually read, which are fewer than
                // available when more than PACKET_SIZE are waiting.
                this.setNumberOfBytesLeftToSend(this.getNumberOfBytesLeftToSend() - temp.length);
                // With B bytes buffered and T just read, B+T below PACKET_SIZE appends T;
                // otherwise the B bytes go out as chunk chunkIndex and T starts the next chunk.
                if (this.buffer.size() + temp.length < YahooSharedData.PACKET_SIZE)
                {
                	this.buffer.write(temp);
                    
                    try
                    {
                        int remaining = stream.available();
                    } catch (EOFException eof)
                    {
                        // The buffered bytes go out as a flagged chunk. Its data is copied with
                        // toByteArray before sendPacket resets buffer, and its length is narrowed
                        // to a char, an unsigned 16-bit value.
                        dp = YahooPacketFactory.create(8195);
                        dp.setData(this.buffer.toByteArray());
                        dp.setLength((char)this.buffer.size());
                        dp.setStatus(this.chunkIndex | continuationFlag);
                        sendPacket(dp);
                    }
                }
                else
                {
                    // Sends only the earlier buffered bytes, without temp, with an unflagged
                    // status of chunkIndex.
                    dp = YahooPacketFactory.create(8195);
                    dp.setData(this.buffer.toByteArray());
                    dp.setLength((char)this.buffer.size());
                    dp.setStatus(this.chunkIndex);
                    sendPacket(dp);
                    // Incremented after the send, so the chunk just sent keeps the old index and
                    // temp belongs to the next one.
                    this.chunkIndex++;

                    try
                    {
                        int remaining = stream.available();
                        // Written after sendPacket reset the buffer, so temp begins the next
                        // chunk.
                        this.buffer.write(temp);
                    } catch (EOFException eof)    
                    {     
                        // Here temp alone goes out as a flagged chunk carrying the index that was
                        // already incremented.
                        dp = YahooPacketFactory.create(8195);
                        dp.setData(temp);
                        dp.setLength((char)temp.length);
                        dp.setStatus(this.chunkIndex | continuationFlag);
                        sendPacket(dp);
                    }
                }
                
            }
		} catch (EOFException eof)
		{
			// EOFException must be caught before IOException because it is a subclass; end of
			// stream is only logged, while other failures send an error packet up.
			result = true;
			YahooLogger.log(LogService.LEVEL_DEBUG, "EOF:" + deviceAddress);
		} catch (IOException ex)
		{
			result = true;
            // Reports the failure upward as a YahooError tagged with this connection's lower-layer
            // id.
            YahooPacket m=new YahooError(deviceAddress, ex, true);
            m.setStatus(-252);
            m.setLowerLayerId(getLowerLayerId());
            m.sendUp();
		} catch(Throwable obj)
		{
			result = true;
            YahooPacket m=new YahooError(deviceAddress, obj, true);
            m.setStatus(-252);
            m.setLowerLayerId(getLowerLayerId());
            m.sendUp();
		} finally
		{
			// Any caught failure disconnects, so a return of true means the connection is already
			// torn down.
			if (result)
			{
				this.disconnect();
			}
		}
		return result;
	}

	// Clears the buffered bytes before handing the packet on
	@Override
	protected boolean sendPacket(YahooPacket p) throws IOException
	{
	    // Callers that build a packet from buffer must copy it first, as read does with
	    // toByteArray.
	    buffer.reset();
	    return super.sendPacket(p);
	}
	
/**
 * Closes the handler and removes this connection from the HTTP connection table.
 */
	@Override
	public synchronized void disconnect() throws IOException
	{
        // The handler is stopped before the table entry is removed. The finally block removes the
        // entry and nulls the handler even when stop throws, and the Throwable is rethrown wrapped
        // in an IOException.
        try
        {
    		if (this.connectionHandler != null)
    		{
    			this.connectionHandler.stop();
    			this.connectionHandler = null;
            }
        }
        catch(Throwable obj)
        {
        	throw new IOException(obj.toString());
        } finally
        {
        	// Table entries are keyed by the device identification string.
        	String deviceAddress = this.getDeviceIdentificationString();

  			//remove this connection from the HTTP connection table
			YahooSharedData.getHttpConnections().remove(deviceAddress);
			this.connectionHandler = null;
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
