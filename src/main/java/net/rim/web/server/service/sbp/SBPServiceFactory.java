/*
 * Builds the Service Book Push sessions handed out by the managed-object pool. The constructor
 * reads the carrier Service from shared data and wraps each of its upstream and downstream pipe
 * names in a ServicePipes object. It then picks one downstream pipe as the carrier and starts a
 * notifier thread on it. Every later createManagedObject call builds a new SBPServiceImpl that
 * shares that one carrier pipe and notifier. So the constructor must finish before any sessions
 * are created.
 */
package net.rim.web.server.service.sbp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.servicebookpusher.SBPusherSharedData;
import net.rim.protocol.servicebookpusher.runnable.SBPProtocolNotifyClients;
import net.rim.service.Service;
import net.rim.service.ServicePipes;
import net.rim.shared.SharedLogger;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

public class SBPServiceFactory implements ManagedObjectFactory {

    ServicePipes carrierServicePipe;
    private Hashtable servicePipesOfHigherLayers;
    private Hashtable servicePipesOfLowerLayers;
    private SBPProtocolNotifyClients notifier;

    public SBPServiceFactory() {
        try {
            Service carrierService = SBPusherSharedData.getService();

            servicePipesOfHigherLayers = new Hashtable();
            servicePipesOfLowerLayers = new Hashtable();

            // Only the key names of the carrier's pipe maps are used; each name gets a fresh
            // ServicePipes bound to the carrier service.
            Enumeration upperServices = carrierService.getUpstreamPipes().keys();
            Enumeration lowerServices = carrierService.getDownstreamPipes().keys();

            // Save higher layers' ServicePipes objects for later use.
            while (upperServices.hasMoreElements()) {
                String serviceName = (String)upperServices.nextElement();
                ServicePipes upperServicePipe = new ServicePipes(carrierService, serviceName);
                servicePipesOfHigherLayers.put(serviceName, upperServicePipe);
            }

            // Save lower layers' ServicePipes objects for later use.
            while (lowerServices.hasMoreElements()) {
                String serviceName = (String)lowerServices.nextElement();
                ServicePipes upperServicePipe = new ServicePipes(carrierService, serviceName);
                servicePipesOfLowerLayers.put(serviceName, upperServicePipe);
            }
        }
        catch (Throwable t) {
            // Ignored; the service pipes stay incomplete.
        }

        // If there are no downstream pipes, the constructor returns here with carrierServicePipe
        // and notifier still null, and createManagedObject passes those nulls to every session.
        try {
            Enumeration upperServices = servicePipesOfLowerLayers.keys();

            if (!upperServices.hasMoreElements()) {
                return;
            }

            // The first lower layer is used as the carrier.
            Object key = upperServices.nextElement();
            // The Hashtable yields keys in hash order, not insertion order, so with several
            // downstream pipes the carrier is whichever key comes first; with exactly one, it is
            // that pipe.
            this.carrierServicePipe = (ServicePipes)servicePipesOfLowerLayers.get(key);

            // The notifier is stored before its thread starts, so getNotifier and every session
            // share the same running instance.
            SBPProtocolNotifyClients runnable = new SBPProtocolNotifyClients();
            runnable.setCarrierServicePipes(this.carrierServicePipe);

            this.setNotifier(runnable);

            Thread worker = new Thread(runnable, "SBNotiferThread");
            worker.start();

        }
        catch (Throwable t) {
            SharedLogger.logStackTraceOfThrowable(t);
        }
    }

    public ManagedObject createManagedObject() throws ObjectPoolException {
        // Falls back to the process-wide public properties.
        return (SBPService)createManagedObject(RimPublicProperties.getInstance());
    }

    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        try {
            // Properties are stored through initialize before start runs on the new session.
            SBPServiceImpl serviceImpl = new SBPServiceImpl(this.carrierServicePipe, this.notifier);
            serviceImpl.initialize(properties);

            serviceImpl.start();

            return serviceImpl;
        }
        catch (Exception e) {
            // Any construction or startup failure is wrapped in an ObjectPoolException, with a
            // localized prefix followed by the exception text.
            throw new ObjectPoolException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
        }
    }

    /**
     * Sets the SB Notifier.
     * @param val the SB Notifier.
     */
    public void setNotifier(SBPProtocolNotifyClients val) {
        this.notifier = val;
    }

    /**
     * Retrieves the SB Notifier.
     */
    public SBPProtocolNotifyClients getNotifier() {
        return this.notifier;
    }

}
