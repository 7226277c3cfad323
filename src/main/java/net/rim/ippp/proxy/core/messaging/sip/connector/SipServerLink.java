/*
 * Receives SIP messages on a UDP port, parses them into GmePackets and writes them to the GME
 * layer, while also checking the health of the configured SIP servers. Each pass of run first
 * calls checkServer, which, once the ping interval has passed, tries a TCP connection to the
 * current server and switches to the other one on failure. It records the outcome in SipState for
 * GmeToSipRelay's routing. When the check succeeds or is not yet due, run reads one datagram and
 * flushes the parsed messages. The receive timeout equals the ping interval, so an idle link still
 * returns to checking.
 */
package net.rim.ippp.proxy.core.messaging.sip.connector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;

import net.rim.ippp.channel.TcpConnection;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.proxy.core.messaging.sip.SipState;
import net.rim.ippp.a.b.g.sip.SipMessageBuffer;
import net.rim.ippp.a.b.g.sip.message.GmePacket;
import net.rim.shared.SharedLogger;

public class SipServerLink extends Thread
{
  public DatagramSocket socket = null;
  /**
   * These initialisers read SipState when the thread is constructed, so the listen port, buffer
   * size and GME layer must already be set there.
   */
  public int listenPort = SipState.getListenPort();
  public SipMessageBuffer messageBuffer = new SipMessageBuffer();
  public byte[] receiveBuffer = new byte[SipState.getBufferSize()];

  private GmeLayer gmeLayer = SipState.getGmeLayer();

  public String serverHost = null;
  public int serverPort = 0;
  /**
   * Selects whose active flag, last-check time and failure count connectToServer updates.
   */
  public boolean usingPrimary = true;
  /**
   * Epoch milliseconds of the last connect or ping attempt on either server; starting at 0 makes
   * the first checkServer call due.
   */
  public long lastCheckTime = 0L;

  public SipServerLink(String name)
  {
    super(name);
  }

  public int loadPrimaryServer()
  {
    int retVal = 0;

    this.serverHost = SipState.getPrimaryHost();
    this.serverPort = SipState.getPrimaryPort();
    // On failure, serverHost and serverPort still hold the unusable values, and usingPrimary is
    // left as it was.
    if ((this.serverHost == null) || (this.serverPort == 0))
    {
      retVal = 1;
    }
    else
    {
      usingPrimary = true;
      SharedLogger.log(3, "Primary SIP Server name:" + this.serverHost + "port:" + this.serverPort);
    }
    return retVal;
  }

  public int loadSecondaryServer()
  {
    int retVal = 0;

    this.serverHost = SipState.getSecondaryHost();
    this.serverPort = SipState.getSecondaryPort();
    if ((this.serverHost == null) || (this.serverPort == 0))
    {
      retVal = 1;
    }
    else
    {
      usingPrimary = false;
      SharedLogger.log(3, "Secondary SIP Server name:" + this.serverHost + "port:" + this.serverPort);
    }
    return retVal;
  }

  public int connectToServer()
  {
    int rc = 0;

    TcpConnection conn = new TcpConnection();

    long timeoutMillis = SipState.getRetryDelay();

    conn.setHost(this.serverHost);
    conn.setPort(this.serverPort);
    conn.setTimeout(timeoutMillis);

    // Taken before connecting, so the check time records when the attempt started, whatever its
    // outcome.
    this.lastCheckTime = Calendar.getInstance().getTimeInMillis();
    try
    {
      conn.connect();
    }
    catch (IOException ex)
    {
      SharedLogger.log(1, "tcpSIPServer Exception: " + ex.getMessage());
      rc = 257;
    }
    if (this.usingPrimary)
    {
      // The flag mirrors only the connect result; a later disconnect failure still returns 257
      // while the server stays marked active.
      SipState.setPrimaryActive(rc == 0);
      SipState.setPrimaryLastCheck(this.lastCheckTime);
    }
    else
    {
      SipState.setSecondaryActive(rc == 0);
      SipState.setSecondaryLastCheck(this.lastCheckTime);
    }
    if (rc == 0)
    {
      if (this.usingPrimary)
      {
        SipState.resetPrimaryFailures();
        SharedLogger.log(3, "Primary SIP Server is active");
      }
      else
      {
        SipState.resetSecondaryFailures();
        SharedLogger.log(3, "Secondary SIP Server is active");
      }
    }
    else if (this.usingPrimary)
    {
      SipState.incrementPrimaryFailures();
      SharedLogger.log(3, "Primary sip server is inactive");
    }
    else
    {
      SipState.incrementSecondaryFailures();
      SharedLogger.log(3, "Secondary sip server is inactive");
    }
    try
    {
      conn.disconnect();
    }
    catch (IOException ex)
    {
      SharedLogger.log(1, "tcpSIPServer Exception: " + ex.getMessage());
      rc = 257;
    }
    return rc;
  }

  public int pingServer()
  {
    int retVal = 0;
    int rc = 0;

    DatagramSocket pingSocket = null;
    // The probe is 1024 zero bytes, and the same buffer later receives the reply.
    byte[] sendBuffer = new byte[1024];

    DatagramPacket pingPacket = null;

    long timeoutMillis = SipState.getRetryDelay();

    // Returns 1 when the host is null or the port is 0, and 263 when the host name does not
    // resolve.
    if ((this.serverHost == null) || (this.serverPort == 0))
    {
      SharedLogger.log(1, "PingSIPServer- SIP Server name is null");
      retVal = 1;
    }
    else if (this.serverPort == 0)
    {
      SharedLogger.log(1, "PingSIPServer- SIP Server port is zero");
      retVal = 1;
    }
    else
    {
      InetAddress destAddress = null;
      try
      {
        destAddress = InetAddress.getByName(this.serverHost);
      }
      catch (UnknownHostException e)
      {
        SharedLogger.log(1, "PingSIPServer - InetAddress.getByName failed:" + e.getMessage());
        rc = 263;
      }
      if (rc == 0)
      {
        this.lastCheckTime = Calendar.getInstance().getTimeInMillis();
        try
        {
          pingSocket = new DatagramSocket();

          DatagramPacket sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, destAddress, this.serverPort);

          pingSocket.send(sendPacket);
        }
        catch (SocketException e)
        {
          SharedLogger.log(1, "PingSIPServer - Socket Exception:" + e.getMessage());
          rc = 257;
        }
        catch (IOException e)
        {
          SharedLogger.log(1, "PingSIPServer - IO Exception:" + e.getMessage());
          rc = 257;
        }
        if (rc == 0)
          try
          {
            pingPacket = new DatagramPacket(sendBuffer, sendBuffer.length);

            // Any reply within the retry delay counts as success; no reply gives 258.
            pingSocket.setSoTimeout((int)timeoutMillis);

            pingSocket.receive(pingPacket);
          }
          catch (SocketTimeoutException e)
          {
            SharedLogger.log(1, "PingSIPServer - Socket receive timeout:" + e.getMessage());
            rc = 258;
          }
          catch (SocketException e)
          {
            SharedLogger.log(1, "PingSIPServer - Socket receive exception:" + e.getMessage());
            rc = 262;
          }
          catch (IOException e)
          {
            SharedLogger.log(1, "PingSIPServer - Socket receive IO Exception:" + e.getMessage());
            rc = 262;
          }
      }
      if (rc == 0)
      {
        retVal = 0;
      }
      else
      {
        retVal = rc;
      }
    }
    return retVal;
  }

  private int logBody(byte[] body, int bodyLen)
  {
    int retVal = 0;

    // Only the first bodyLen bytes are logged, line by line in the platform default charset.
    DataInputStream sipInput = new DataInputStream(new ByteArrayInputStream(body, 0, bodyLen));

    BufferedReader br = new BufferedReader(new InputStreamReader(sipInput));

    String strLine = null;
    while (true)
    {
      try
      {
        if ((strLine = br.readLine()) == null)
          break;
        SharedLogger.log(3, strLine);
      }
      catch (IOException e)
      {
        SharedLogger.log(1, "Exception-printBody");
        retVal = 1;
        break;
      }
    }
    return retVal;
  }

  private int readSocket()
  {
    int retVal = 0;

    DatagramPacket datagramPacket;

    long timeOutMillis = SipState.getPingInterval();
    try
    {
      int port = SipState.getListenPort();
      if (this.socket == null)
      {
        // Created on the first call and kept, so later reads reuse the same bound port.
        this.socket = new DatagramSocket(port);
      }
      datagramPacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);

      // With the default ping interval of 600000 ms, a read waits up to ten minutes before
      // returning 258.
      this.socket.setSoTimeout((int)timeOutMillis);

      this.socket.receive(datagramPacket);
    }
    catch (SocketTimeoutException e)
    {
      SharedLogger.log(1, "ReadSocket - Socket receive timeout:" + e.getMessage());
      return 258;
    }
    catch (SocketException e)
    {
      SharedLogger.log(1, "ReadSocket - Socket receive exception:" + e.getMessage());
      return 262;
    }
    catch (IOException e)
    {
      SharedLogger.log(1, "ReadSocket - Socket receive IO Exception:" + e.getMessage());
      return 262;
    }
    // Reports 3, reports 262 for an empty datagram, or reports 1 when parsing fails; only 0 means
    // messages may have been added.
    if (datagramPacket.getLength() > this.receiveBuffer.length)
    {
      SharedLogger.log(1, "SIP message was truncated:" + datagramPacket.getLength() + "Buffer lenghht:" + this.receiveBuffer.length);

      retVal = 3;
    }
    else if (datagramPacket.getLength() == 0)
    {
      SharedLogger.log(3, "ReadSocket-Total bytes received:" + datagramPacket.getLength());

      retVal = 262;
    }
    else
    {
      try
      {
        SharedLogger.log(3, "SIP Connector-ReadSocket-Total bytes received:" + datagramPacket.getLength());

        logBody(this.receiveBuffer, datagramPacket.getLength());

        // Copies exactly the received length, so bytes left in receiveBuffer from a longer earlier
        // datagram are not parsed.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(this.receiveBuffer, 0, datagramPacket.getLength());

        this.messageBuffer.parseRawStream(data);
      }
      catch (IOException e)
      {
        SharedLogger.log(1, "ReadSocket - exception " + e.getMessage());
        retVal = 1;
      }
    }
    return retVal;
  }

  public void writeToGmeLayer()
  {
    int msgCount = 0;
    try
    {
      msgCount = this.messageBuffer.size();
      if (msgCount > 0)
      {
        SharedLogger.log(3, "Write :" + msgCount + " to GME Layer");
        // Messages are requested by index from msgCount down to 1; if writePacket throws, clear is
        // skipped and the buffer keeps its messages.
        for (int i = msgCount; i > 0; i--)
        {
          GmePacket gmePacket = this.messageBuffer.getMessage(i);
          SharedLogger.log(3, "GME Destination:" + gmePacket.getPin());
          this.gmeLayer.writePacket(gmePacket);
        }
        this.messageBuffer.clear();
      }
    }
    catch (IOException ex)
    {
      SharedLogger.log(1, "Exception-writePacket in WriteToGMELayer");
    }
  }

  public int selectServer()
  {
    int rc = 0;
    // Switches to the other server: if usingPrimary is true the secondary is loaded, otherwise the
    // primary.
    if (!this.usingPrimary)
      rc = loadPrimaryServer();
    else
      rc = loadSecondaryServer();
    return rc;
  }

  public boolean isPingDue(long lastCheckTime)
  {
    boolean retVal = false;

    // With a last check at 1000 and an interval of 600000, a ping is due only once the clock
    // passes 601000.
    long timeToPing = lastCheckTime + SipState.getPingInterval();

    long timeNow = Calendar.getInstance().getTimeInMillis();
    if (timeToPing < timeNow)
      retVal = true;
    return retVal;
  }

  public int checkServer()
  {
    int rc = 0;
    int retVal = 0;
    int numLoops = 0;

    // Returns 6 before the interval elapses, 4 when neither server has a host and a non-zero port,
    // and otherwise the result of the last connect attempt.
    if (!isPingDue(this.lastCheckTime))
    {
      retVal = 6;
    }
    else
    {
      if (this.usingPrimary)
        rc = loadPrimaryServer();
      else
        rc = loadSecondaryServer();
      numLoops++;
      if (rc != 0)
      {
        rc = selectServer();
        numLoops++;
      }
      if ((rc != 0) && (numLoops == 2))
      {
        retVal = 4;
      }
      else
      {
        rc = connectToServer();
        // numLoops of 1 means the first server loaded, so a failed connect earns one try on the
        // other. If the primary is down and the secondary up, usingPrimary ends false and 0 is
        // returned, so later checks start from the secondary.
        if ((rc != 0) && (numLoops == 1))
        {
          rc = selectServer();
          if (rc == 0)
            rc = connectToServer();
        }
        retVal = rc;
      }
    }
    return retVal;
  }

  @Override
  public void run()
  {
    SharedLogger.log(3, getName() + " is running....");
    while (!SipState.isStopped())
    {
      int status = checkServer();
      // Any other status skips reading, and the loop calls checkServer again straight away.
      if ((status == 0) || (status == 6))
      {
        readSocket();

        writeToGmeLayer();
      }
    }
  }
}
