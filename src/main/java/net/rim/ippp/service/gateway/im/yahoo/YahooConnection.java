/*
 * Manages one device's messenger connection. It reassembles packets from the device input stream,
 * stamps and forwards them, sends keep-alive pings, and tears the connection down on idleness or
 * error. isOpen does the reading: a packet cut short by the end of available data is parked in
 * pendingPacket with its missing byte count as the retry count, and later calls append bytes until
 * it is complete and can go to handlePacket. start checks for device idleness and sends a logoff
 * plus a timeout message; stop closes handler2 and removes the device from the shared connection
 * table and dispatcher queue.
 */
package net.rim.ippp.service.gateway.im.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import net.rim.ippp.im.connection.BaseConnection;
import net.rim.ippp.core.server.gateway.im.connection.error.TimeoutIOException;
import net.rim.ippp.service.gateway.im.yahoo.logging.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.packet.PacketFactory;
import net.rim.ippp.server.impl.gateway.yahoo.packet.messenger.PingPacket;
import net.rim.ippp.threads.PacketSender;
import net.rim.ippp.util.IdGenerator;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class YahooConnection extends BaseConnection
{
  /**
   * Used as the priority of keep-alive pings.
   */
  private char opcode;
  /**
   * Counts packets that pass the opcode filter in handlePacket.
   */
  public int packetCount = 0;
  private Properties properties;
  private PacketSender listener;
  /**
   * Attached as the footer of each packet this class builds.
   */
  private byte[] rawData;
  /**
   * Shared by sendLogoff and start, which fill it from outgoing packets; sendLogoff resets it
   * after logging.
   */
  public PaneLogAttribute logAttribute;
  private boolean ready;
	private String screenName;
	public String userId;
  /**
   * Time of the last ping. It starts at construction, so the first ping waits a full interval.
   */
  private long lastKeepAliveTime;
	/**
	 * A packet whose data is incomplete; its retry count holds the bytes still missing.
	 */
	private DevicePacket pendingPacket;

	public YahooConnection()
	{
		super();
		initialize();
	}

  public YahooConnection(String deviceAddress)
	{
		super(deviceAddress);
		initialize();
	}

    private void initialize()
    {
        // Both constructors call this after the superclass is set up, to pull the shared listener
        // and start the keep-alive clock.
        listener = YahooSharedData.getListener();
        logAttribute = new PaneLogAttribute();
        lastKeepAliveTime = Calendar.getInstance().getTimeInMillis();
      }

    public synchronized void sendLogoff() throws IOException
    {
    	String deviceAddress = getConnection().getDeviceAddress();
        DevicePacket p = PacketFactory.createPacket(2);
        p.setNumber(IdGenerator.nextId());
        p.setDeviceId(deviceAddress);
        p.setFooter(this.getRawData());
        // The logout entry is logged at level 4 and the shared attribute is then reset, so its
        // entries do not carry over into later log lines.
        p.fillLogAttribute(LogKeys.logout, this.logAttribute, 0);
        ProxyLog.log(4, this.logAttribute);
        this.logAttribute.reset();
        p.recordStatistics();
        p.send();
      }

    /**
     * Sends a logoff and a timeout message when the device connection
     * has been idle longer than the device timeout.
     */
    @Override
    public synchronized void start() throws IOException
    {
    	// Returns at once while the shared data reports encryption, so no idle check runs.
    	if (YahooSharedData.isEncrypted())
		{
			return;
		}
    	long now = System.currentTimeMillis();
        long lastActive = this.getLastActivity();
        long difference = now - lastActive;
        // Idle time runs from getLastActivity and the test is at least, not more than: with a
        // 600000 ms timeout, exactly 600000 ms of quiet triggers it. The logoff goes out first,
        // then a message carrying a TimeoutIOException.
        if (difference >= YahooSharedData.deviceTimeoutMillis)
        {
        	StatisticsLogger.increment("ImConnectionTimeout");
            sendLogoff();
            TimeoutIOException timeoutException = new TimeoutIOException("Device Connection timed out;");
            MdsMessagePacket p = new MdsMessagePacket(this.getAddress(), timeoutException, true);
            p.setNumber(IdGenerator.nextId());
            p.setDeviceId(this.address);
            p.setFooter(this.getRawData());
            p.fillLogAttribute(LogKeys.logout, this.logAttribute, 0);
            p.send();
        }
    }



  @Override
  public boolean isOpen() throws IOException
  {
      InputStream stream = this.getInputStream();
      String deviceAddress = this.getConnection().getDeviceAddress();
      boolean result = false;
        DataInputStream dataStream = null;
        int bytesRead = 0;
      DevicePacket dp = null;

      try
      {
            int available = stream.available();
            dataStream = new DataInputStream(stream);
            if (available > 0)
            {
              // Entered only when bytes are waiting. Each call first finishes any pending packet,
              // then parses at most one new packet from the stream.
              logAvailable(deviceAddress, available);
                // A pending packet with no missing bytes is already complete and is forwarded
                // before anything is read.
                if (this.pendingPacket != null && this.pendingPacket.getRetryCount() == 0)
              {
                    logMessage(5,ProxyLog.localize("COMPLETED_YAHOO_PACKET"));
                    result = handlePacket(this.pendingPacket);
                  this.pendingPacket = null;
              }
              if (this.pendingPacket != null && this.pendingPacket.getRetryCount() > 0)
              {
                    // Suppose a pending packet holds 100 of 250 header-length bytes, so 150 are
                    // missing. With 60 available, all 60 are read, the data grows to 160, the
                    // retry count becomes 250 - 160 = 90, and the call returns. With 200
                    // available, only 150 are read, the packet is forwarded, and the 50 left fall
                    // through to parsing.
                    if (this.pendingPacket.getRetryCount() > available)
                    {
                 	   byte[] remaining = new byte[available];
                    	dataStream.readFully(remaining);
                        ByteArrayOutputStream combinedBytes = new ByteArrayOutputStream();
                        combinedBytes.write(this.pendingPacket.getData());
                        combinedBytes.write(remaining);
                        this.pendingPacket.setData(combinedBytes.toByteArray());
                        // The missing count is recomputed as header length minus bytes now held.
                        this.pendingPacket.setRetryCount(this.pendingPacket.getHeaderLength() - combinedBytes.size());
                        logMessage(5,ProxyLog.localize("TRUNCATED_YAHOO_PACKET") + this.pendingPacket.getRetryCount());
                      // setPort is given the same missing count each time that count changes.
                      setPort(this.pendingPacket.getRetryCount());
                      return result;
                    } else
                    {
                    	byte[] remaining = new byte[this.pendingPacket.getRetryCount()];
                    	dataStream.readFully(remaining);
                        ByteArrayOutputStream combinedBytes = new ByteArrayOutputStream();
                        combinedBytes.write(this.pendingPacket.getData());
                        combinedBytes.write(remaining);
                        this.pendingPacket.setData(combinedBytes.toByteArray());
                        this.pendingPacket.setRetryCount(0);
                        logMessage(5,ProxyLog.localize("COMPLETED_YAHOO_PACKET"));
                        result = handlePacket(this.pendingPacket);
                        this.pendingPacket = null;

                      // Stops once the stream is drained; otherwise the leftover bytes start the
                      // next packet below.
                      if (dataStream.available() == 0)
                        return result;
                      logMessage(5,ProxyLog.localize("TRUNCATED_YAHOO_PACKET") + dataStream.available());
                      }
              }
              
              dp = PacketFactory.parseStream(dataStream);
                // A parsed packet with a retry count of zero is complete and is forwarded at once.
                if (dp != null && dp.getRetryCount() == 0)
              {
                    logMessage(5,ProxyLog.localize("FULL_YAHOO_PACKET"));
                    result = handlePacket(dp);
                    this.pendingPacket = null;
              } else
                {
                    // A short packet is parked only if it is not flagged and nothing is pending.
                    // Anything else, including a null parse result, is dropped, and the missing
                    // count is cleared.
                    if (dp != null && dp.getRetryCount() > 0 && !dp.isFlagged() && this.pendingPacket == null)
              {
                    this.pendingPacket = dp;
                      setPort(dp.getRetryCount());
                      logMessage(5,ProxyLog.localize("TRUNCATED_YAHOO_PACKET") + getPort());
                      return result;
                    } else
                  {
                      this.pendingPacket = null;
                      setPort(0);
                      ProxyLog.log(4,ProxyLog.localize("INVALID_YAHOO_PACKET"));
                  }
              }

              dataStream.available();
            }

      } catch (EOFException eof)
      {
          // Each caught failure sets result and stops the connection. handlePacket returns false
          // on every path, so true is returned only through these three handlers.
          result = true;
        ProxyLog.log(4, "EOF:" + deviceAddress);
      } catch (IOException ex)
      {
          result = true;
        // The error is wrapped in a message packet and passed through handlePacket, so it faces
        // the same opcode filter as device packets.
        DevicePacket m=new MdsMessagePacket(deviceAddress, ex, true);
        m.setFooter(this.getRawData());
          handlePacket(m);
      } catch (Throwable obj)
      {
          result = true;
        DevicePacket m=new MdsMessagePacket(deviceAddress, obj, true);
        m.setFooter(this.getRawData());
          handlePacket(m);
      } finally
      {
          if (result)
        {
            this.stop();
        }
      }
      return result;
  }

    private void logAvailable(String address, int available)
    {
        // Builds a fresh attribute instead of using the shared logAttribute field, so this debug
        // line leaves that field untouched.
        PaneLogAttribute logAttribute = new PaneLogAttribute();
        logAttribute.add(LogKeys.category, LogKeys.yahooSending);
        logAttribute.add(LogKeys.devicePin, address);
        logAttribute.append("Available", available);
        ProxyLog.log(5, logAttribute);
    }

    private void logMessage(int level, String message)
    {
        PaneLogAttribute logAttribute = new PaneLogAttribute();
        logAttribute.add(LogKeys.info, message);
        ProxyLog.log(level, logAttribute);
    }

	/**
	 * Packets whose opcode the shared data disallows are dropped unsent. Accepted ones are
	 * numbered, stamped with device, screen name and user id, then sent, and their header length
	 * is added to the content size. Both paths return false.
	 */
	public boolean handlePacket(DevicePacket p) throws IOException
	{
            char opcode = p.getType();
            if (!YahooSharedData.isOpcodeAllowed(opcode))
            {
                ProxyLog.log(4, "Dropped packet: Opcode=" + (int) opcode);
                return false;
            }
        	  boolean result = false;
			  this.packetCount++;
              p.setNumber(IdGenerator.nextId());
              p.setDeviceId(this.address);
              p.setSession(this.getScreenName());
              p.setConnectionId(this.getUserId());
			  p.send();
              this.addContentSize(p.getHeaderLength());
            return result;
	}

  public void sendKeepAlive() throws IOException
  {
    long now = Calendar.getInstance().getTimeInMillis();
    // Fires only when strictly more than keepAliveMillis has passed since the last ping. The ping
    // is passed an MDS client-source label for logging, and the clock then moves to now.
    if ((now - this.lastKeepAliveTime) > YahooSharedData.keepAliveMillis)
    {
      PingPacket pingPacket = (PingPacket)PacketFactory.createPacket(18);
      pingPacket.setDeviceId(this.getAddress());
      pingPacket.setFooter(this.getRawData());
      pingPacket.setPriority(this.getOpcode());
      pingPacket.recordStatistics();
      String clientSource = "MDS" + LogKeys.separator + "Yahoo";
      pingPacket.logPing(clientSource);
      this.lastKeepAliveTime = now;
    }
  }


	@Override
	public synchronized void stop() throws IOException
	{
        // handler2 is closed first. The finally block still removes the device from the connection
        // table, clears its dispatcher queue and marks the connection not started even if close
        // throws, and the Throwable comes out as an IOException.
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
        	String deviceAddress = this.getAddress();

  			//remove this connection from device connection table
  			YahooSharedData.getConnections().remove(deviceAddress);
        YahooSharedData.getDispatcher().clearQueue(deviceAddress);
			this.handler2 = null;
    		// Only a started connection logs the disconnect and the new connection count, so a
    		// second stop logs nothing.
    		if (this.isStarted())
    		{
    			ProxyLog.log(4, ProxyLog.localize("DISCONNECTED") + ":" + deviceAddress);
  				StatisticsLogger.logValue("ImDeviceConnections", new Integer(YahooSharedData.getConnections().size()));
  	          ProxyLog.log(4, "Yahoo Connections: " + new Integer(YahooSharedData.getConnections().size()));
    		}
    		this.setStarted(false);
        }
	}

    public void setRawData(byte[] b)
    {
       this.rawData = b;
    }

    public byte[] getRawData()
    {
       return this.rawData;
    }

    public void setOpcode(char opcode)
  {
    this.opcode = opcode;
  }

 	public char getOpcode()
 	{
    return this.opcode;
  }

	public String getScreenName()
	{
		return this.screenName;
	}

  	public void setScreenName(String name)
	{
		this.screenName = name;
	}

  public boolean isReady()
  {
    return this.ready;
  }

  public void setReady(boolean flag)
  {
    this.ready = flag;
  }

	public String getUserId()
	{
		return this.userId;
	}

	public void setUserId(String id)
	{
		this.userId = id;
	}
}
