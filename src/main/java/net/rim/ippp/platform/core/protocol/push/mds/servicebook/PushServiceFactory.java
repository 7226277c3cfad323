/*
 * Builds PushService instances wired to an outbound ByteStream. The constructor gets the
 * registry's Service, wraps each input and output pipe name in a ByteStream, and keeps as
 * outboundStream the first output stream the Hashtable enumeration yields. createService then
 * builds a PushService on that stream, applies the properties and starts it.
 */
package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.platform.core.service.broker.BaseService;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.platform.core.service.broker.ServiceFactory;
import net.rim.ippp.platform.core.engine.gateway.ServiceRegistry;
import net.rim.ippp.translation.ByteStream;
import net.rim.service.Service;
import net.rim.shared.SharedLogger;

/**
 * Creates instances of the service book pusher.
 *
 */
public class PushServiceFactory implements ServiceFactory
{
  /**
   * Stays null when the Service has no output pipes or the lookup fails. In that case
   * createService hands null to PushService.
   */
  public ByteStream outboundStream;
  
  private Hashtable pipes;
  private Hashtable outputpipes;
        	  
  public PushServiceFactory()
  {
	// Any Throwable here is dropped without being logged. If it happens before outputpipes is
	// assigned, the next block fails on the null table and only that NullPointerException is
	// logged.
	try
	{
		Service s = ServiceRegistry.getService();
                pipes = new Hashtable();
                outputpipes = new Hashtable();

                Enumeration inputs = s.getInPipes().keys();
                Enumeration outputs = s.getOutPipes().keys();

		while (inputs.hasMoreElements())
		{
			String aWase = (String)inputs.nextElement();
                        ByteStream Inbound = new ByteStream(s, (String) aWase);
                        pipes.put(aWase, Inbound);
		}

		while(outputs.hasMoreElements())
		{
                    String aWase2 = (String)outputs.nextElement();
                    ByteStream Outbound = new ByteStream(s, (String) aWase2);
                    outputpipes.put(aWase2, Outbound);
                }
	}
	catch(Throwable t)
	{
		
	}
	
	try
	{
                Enumeration keys = outputpipes.keys();

                // Hashtable enumeration does not follow insertion order, so with several output
                // pipes the choice does not depend on when each was added.
                if (keys.hasMoreElements())
                {
                    Object obj = keys.nextElement();
                    outboundStream = (ByteStream) outputpipes.get(obj);
                }
	}
	catch(Throwable t)
	{
            SharedLogger.logStackTraceOfThrowable(t);
	}
   }
        
  
  /**
   * Creates a new PushService using default properties.
   * @return BaseService
   * @throws net.rim.ippp.platform.core.service.broker.BrokerException
   */
  public BaseService createDefaultService() throws ManagementException
  {
    // PushService implements ServiceBook2, so this cast succeeds.
    return (ServiceBook2)createService(RimPublicProperties.getInstance());
  }

  /**
   * Creates a new PushService using provided properties.
   * @param p
   * @throws net.rim.ippp.platform.core.service.broker.BrokerException
   * @return BaseService
   */
  public BaseService createService(Properties p) throws ManagementException
  {
    try
    {
      PushService sb = new PushService(outboundStream);
      // Properties are applied before start, so timeoutSeconds is set before any batch is pushed.
      sb.setProperties(p);
      sb.start();
      return sb;
    }
    catch(Exception e)
    {
      // Only the cause's text is carried into ManagementException; the cause itself is not chained.
      throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
    }
  }
}
