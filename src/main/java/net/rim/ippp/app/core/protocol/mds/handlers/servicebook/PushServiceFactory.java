/*
 * Resource factory for the service book push service. The constructor builds one ServiceConnection
 * for each upstream and downstream link name of the service returned by SBPusherState. It then
 * picks one downstream connection as the shared service field and starts a DatagramStatusReader on
 * it in its own thread. Each create call then builds a new ServiceBookPushService with that same
 * connection and reader, so every service made by one factory shares them. If no downstream link
 * exists, both fields stay null and are passed on as null.
 */
package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.internal.core.services.sbpusher.SBPusherState;
import net.rim.ippp.servicebook.push.DatagramStatusReader;
import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.ippp.pool.ManagementException;
import net.rim.service.Service;
import net.rim.shared.SharedLogger;

/**
 *  A factory in charge of resources needed by the PushService
 *
 */
public class PushServiceFactory implements ManagedObjectFactory
{
    /** Service Connection. */
    public ServiceConnection service;

    /** Connections for the upstream links. */
    private Hashtable serviceTable;

    /** Connections for the downstream links. */
    private Hashtable pushTable;

    /** DatagramStatusReader used to receive the service book acknowledgements. */
    private DatagramStatusReader notifier;

    
    /**
     * creates the factory
     */
    public PushServiceFactory()
    {
        // Any failure while building the tables is swallowed. If getService throws, pushTable
        // stays null, and the NullPointerException at the next keys() call is caught and logged
        // below.
        try
        {
            Service service = SBPusherState.getService();
            serviceTable = new Hashtable();
            pushTable = new Hashtable();
            Enumeration upLinks = service.getUpstreamLinks().keys();
            Enumeration downLinks = service.getDownstreamLinks().keys();
            String tmp;

            // Link names are cast to String, so a non-String key ends this block and the catch
            // swallows the error.
            while (upLinks.hasMoreElements())
            {
                tmp = (String) upLinks.nextElement();
                ServiceConnection tmpDest = new ServiceConnection(service, tmp);
                serviceTable.put(tmp, tmpDest);
            }

            while (downLinks.hasMoreElements())
            {
                tmp = (String) downLinks.nextElement();
                ServiceConnection tmpDest = new ServiceConnection(service, tmp);
                pushTable.put(tmp, tmpDest);
            }
        }
        catch (Throwable t)
        {
            // do nothing
        }

        try
        {
            Enumeration m = pushTable.keys();

            // With no downstream links, the method returns early, leaving service and notifier
            // null.
            if (!m.hasMoreElements())
            {
                return;
            }

            // Hashtable enumeration order is unspecified, so with several downstream links it is
            // not fixed which one becomes the shared connection.
            Object pushName = m.nextElement();
            service = (ServiceConnection) pushTable.get(pushName);

            DatagramStatusReader dr = new DatagramStatusReader();
            dr.setConnection(service);
            this.setNotifier(dr);

            // The reader thread is started once per factory. Every service created later registers
            // with this one reader.
            Thread t = new Thread(dr, "SBNotiferThread");
            t.start();
        }
        catch (Throwable t)
        {
            SharedLogger.logStackTraceOfThrowable(t);
        }
    }

    public ManagedObject create() throws ManagementException
    {
        // Uses the process-wide property singleton as the configuration.
        return (ServiceBookService) create(RimPublicProperties.getInstance());
    }

    public ManagedObject create(Properties props) throws ManagementException
    {

        try
        {
            // setup runs before initialize, so the properties are already stored when
            // initialization runs.
            ServiceBookPushService serviceBook = new ServiceBookPushService(service, notifier);
            serviceBook.setup(props);
            serviceBook.initialize();
            return serviceBook;
        }
        catch (Exception e)
        {
            // Any failure is rethrown as a ManagementException whose message is the resource text
            // plus e.toString(). The original exception is not attached as a cause.
            throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
        }
    }
    
    /**
     *  sets the acknowledgement notifier
     * @param notifier
     */
    public void setNotifier(DatagramStatusReader notifier)
    {
        this.notifier = notifier;
    }

    /** Gets the DatagramStatusReader that listens for the acknowledgements.
     *
     * @return the DatagramStatusReader for the acknowledgements.
     */
    public DatagramStatusReader getNotifier()
    {
        return notifier;
    }

}
