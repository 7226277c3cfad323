/*
 * Runs the SRPH protocol layer. initialize registers this layer and its properties with
 * SrphManager, then creates a thread group and the main protocol thread. start launches that
 * thread, and stop interrupts it through the group. The layer reports no status names, and its
 * connect and disconnect reports do nothing.
 */
package net.rim.protocol.srph;

import java.util.Vector;

import net.rim.ippp.platform.layers.protocol.BaseLayer;
import net.rim.ippp.platform.layers.protocol.srph.SrphManager;
import net.rim.ippp.platform.layers.protocol.srph.logging.SrphLogAttributeName;
import net.rim.ippp.platform.layers.protocol.srph.logging.SrphLogger;
import net.rim.ippp.platform.layers.protocol.srph.thread.SrphProtocolThread;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SRPHprotocol extends BaseLayer
{
  /**
   * Replaced on every initialize; start relies on initialize having just created mainThread.
   */
  public ThreadGroup threadGroup;
  public Thread mainThread;
  private PaneLogAttribute logAttribute = new PaneLogAttribute();

  public SRPHprotocol() {
    // Registers the layer at construction, and initialize registers it again.
    SrphManager.setProtocol(this);
  }

  @Override
  public void reportConnected()
    throws Throwable
  {
  }

  @Override
  public void reportDisconnected()
    throws Throwable
  {
  }

  @Override
  public Vector getDatagramStatusNames()
  {
    // Returns null rather than an empty Vector.
    return null;
  }

  @Override
  public Vector getConnectionStatusNames()
  {
    return null;
  }

  @Override
  public void start() throws Throwable {
    SrphManager.setLogging(false);
    initialize();
    this.logAttribute.add(SrphLogAttributeName.NAME, SrphLogAttributeName.protocolName);
    this.logAttribute.add(SrphLogAttributeName.EVENT, SrphLogAttributeName.START);
    SrphLogger.log(4, this.logAttribute);
    this.logAttribute.clear();

    this.mainThread.start();
  }

  @Override
  public void stop() throws Throwable {
    SrphManager.setLogging(true);
    this.logAttribute.add(SrphLogAttributeName.NAME, SrphLogAttributeName.protocolName);
    this.logAttribute.add(SrphLogAttributeName.EVENT, SrphLogAttributeName.STOP);

    SrphLogger.log(4, this.logAttribute);
    this.logAttribute.clear();
    // Interrupts the group's threads without waiting for them to end.
    ThreadUtils.interruptAll(this.threadGroup);
  }

  public void initialize() throws Throwable {
    SrphLogAttributeName.protocolName = getName().toString();
    this.logAttribute.add(SrphLogAttributeName.NAME, SrphLogAttributeName.protocolName);
    this.logAttribute.add(SrphLogAttributeName.EVENT, SrphLogAttributeName.INITIALIZE);
    SrphLogger.log(4, this.logAttribute);
    this.logAttribute.clear();
    SrphManager.setProtocol(this);
    SrphManager.setProperties(getProperties());
    try {
      // Reads the "<name>.logging" flag, where any value but "true" (ignoring case) gives false;
      // errors are ignored.
      boolean doPacketLogging = new Boolean(getProperties().getProperty(getName() + ".logging", "false")).booleanValue();

      SrphManager.setShutdown(doPacketLogging);
    } catch (Throwable e) {
    }
    this.threadGroup = new LoggingThreadGroup("SRPHMainThreadGroup");
    // Created inside the group so stop's interruptAll reaches it; a thread can be started only
    // once, so each start depends on the new one made here.
    this.mainThread = new SrphProtocolThread(this.threadGroup, "SRPHprotocolMainThread");
  }
}
