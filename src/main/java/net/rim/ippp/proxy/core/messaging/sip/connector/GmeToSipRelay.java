/*
 * Forwards packets from the GME side to a SIP server over UDP and starts the thread that handles
 * the opposite direction. The constructor opens a GME stream for SipState's service and publishes
 * its layer. run then loads configuration into SipState, starts SipServerLink, and loops until
 * stopped. Each pass takes a packet from the channel factory, logs its body and sends it as one
 * datagram to whichever server SipState marks active.
 */
package net.rim.ippp.proxy.core.messaging.sip.connector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.proxy.core.messaging.sip.SipState;
import net.rim.ippp.a.b.g.sip.message.GmePacket;
import net.rim.shared.SharedLogger;

public class GmeToSipRelay extends Thread
{
  private GmeLayer gmeLayer;
  private ChannelFactory packetQueue;
  private DatagramSocket sendSocket;

  public GmeToSipRelay(String name)
  {
    super(name);
    // A failure at any step before the socket is opened, including a missing class, is swallowed
    // and leaves packetQueue or sendSocket null, which run checks before doing anything.
    try
    {
      ByteStream stream = new ByteStream(SipState.getService(), "GME");

      this.gmeLayer = stream.getGmeLayer();
      this.packetQueue = stream.getChannelFactory();
      this.sendSocket = new DatagramSocket();

      // Published here so that SipServerLink, which copies the layer from SipState when it is
      // built, can write to it.
      SipState.setGmeLayer(this.gmeLayer);
    }
    catch (NoClassDefFoundError error)
    {
    }
    catch (Throwable thr)
    {
    }
  }

  private int spawnListener()
  {
    int rc = 0;

    SharedLogger.log(3, "SIP Connector - spawn ListenSIPServerThread");
    // The listener reads the listen port and buffer size from SipState as it is built, so
    // loadConfig must run first, as it does in run.
    SipState.setMaxSessions(0);
    SipServerLink listenThread = new SipServerLink("SIPServerListenThread");
    listenThread.start();
    // Always returns 0; starting the thread reports no failure here.
    return rc;
  }

  private int logBody(PrintStream traceStream, byte[] body)
  {
    int retVal = 0;

    // Lines are decoded with the platform default charset, and each is logged at level 3.
    DataInputStream sipInput = new DataInputStream(new ByteArrayInputStream(body));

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

  public int sendToSipServer(byte[] buffer, int bodyLen)
  {
    int retVal = 0;

    String destAddress = null;
    int port = 0;
    // The primary wins whenever it is active; the secondary is used only when the primary is not,
    // and 4 is returned when neither is active.
    if (SipState.isPrimaryActive())
    {
      destAddress = SipState.getPrimaryHost();
      port = SipState.getPrimaryPort();
    }
    else if (SipState.isSecondaryActive())
    {
      destAddress = SipState.getSecondaryHost();
      port = SipState.getSecondaryPort();
    }
    else
    {
      SharedLogger.log(3, "Primary & Secondary sip servers are not active - can't route gme packet");

      return 4;
    }
    InetAddress destAddr = null;
    try
    {
      destAddr = InetAddress.getByName(destAddress);
    }
    catch (UnknownHostException e)
    {
      SharedLogger.log(1, "Write2DatagramSocket- getByName Exception:" + e.getMessage());

      retVal = 263;
    }
    // Only the first bodyLen bytes of buffer go out, as one datagram.
    DatagramPacket packet = new DatagramPacket(buffer, bodyLen, destAddr, port);
    try
    {
      this.sendSocket.send(packet);
    }
    catch (IOException e)
    {
      SharedLogger.log(1, "Write2DatagramSocket- send Exception:" + e.getMessage());
      retVal = 264;
    }
    SharedLogger.log(3, "Send one packet to SIP Server:" + destAddress + "port:" + port + "successfully");

    return retVal;
  }

  public void sleepWhileIdle()
  {
    long sleeptime = SipState.getSleepMs();
    // Sleeps only when neither server is active; with the default of 20000 ms it logs "20seconds".
    if ((!SipState.isPrimaryActive()) && (!SipState.isSecondaryActive()))
      try
      {
        SharedLogger.log(3, "SIP Connector sleeps for " + sleeptime / 1000L + "seconds");
        sleep(sleeptime);
      }
      catch (InterruptedException e)
      {
        SharedLogger.log(1, "Interrupted exception while sleeping");
      }
  }

  public void loadConfig()
  {
    RimPublicProperties props = RimPublicProperties.getInstance();

    String host = props.getProperty("bbsip.primsipservername");
    // A missing host property keeps whatever host SipState already holds, while each port falls
    // back to 5060.
    if (host != null)
      SipState.setPrimaryHost(host);
    int port = props.getIntProperty("bbsip.primsipserverport", 5060);
    SipState.setPrimaryPort(port);
    host = props.getProperty("bbsip.secondsipservername");
    if (host != null)
      SipState.setSecondaryHost(host);
    port = props.getIntProperty("bbsip.secondsipserverport", 5060);
    SipState.setSecondaryPort(port);
    port = props.getIntProperty("bbsip.listenport", 5060);
    SipState.setListenPort(port);

    // Marks the primary active before any health check, so packets are routed to it from the
    // start.
    SipState.setPrimaryActive(true);

    int PING_INTERVAL = props.getIntProperty("bbsip.pinginterval", 600000);

    SipState.setPingInterval(PING_INTERVAL);

    // The "pingtimeout" property becomes the retry delay, which is used as the connect and ping
    // timeout.
    int RETRY_INTERVAL = props.getIntProperty("bbsip.pingtimeout", 2000);

    SipState.setRetryDelay(RETRY_INTERVAL);

    int bufferSize = props.getIntProperty("bbsip.datagrambuffersize", 5120);

    SipState.setBufferSize(bufferSize);
  }

  @Override
  public void run()
  {
    SharedLogger.log(3, "SIP Connector starting");
    int rc = 0;

    if ((this.packetQueue == null) || (this.sendSocket == null))
    {
      SharedLogger.log(1, "SIP Connector initialisation failed - not starting");
      return;
    }

    loadConfig();
    if ((rc = spawnListener()) != 0)
    {
      SharedLogger.log(3, "SpawnSIPServerListenThread() failed ");
      return;
    }
    // Each iteration handles one packet; exceptions are logged and the loop goes on, so one bad
    // packet does not stop the relay.
    while (!SipState.isStopped())
    {
      String error = null;
      try
      {
        GmePacket gmePacket = (GmePacket)this.packetQueue.receivePacket();

        SharedLogger.log(3, "BBSIP received packet from UserID: " + gmePacket.getPin());

        logBody(System.out, gmePacket.getData());

        rc = sendToSipServer(gmePacket.getData(), gmePacket.getData().length);
      }
      catch (InterruptedIOException e)
      {
        SharedLogger.log(1, "BBSIP Interrupted Exception: " + error);
      }
      catch (Throwable e)
      {
        SharedLogger.log(1, "BBSIP Exception: " + error);
      }
    }
  }
}
