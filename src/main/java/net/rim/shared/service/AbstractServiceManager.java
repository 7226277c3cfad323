package net.rim.shared.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.shared.SharedLogger;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectManagementPolicy;
import net.rim.shared.core.ObjectPoolException;

/**
 * A basic implementation of a {@link ServiceBroker}.
 * 
 * @see ServiceBroker
 */
public abstract class AbstractServiceManager implements ServiceBroker
{

    /**
     * startServices, updateServices and stopServices hold this lock, so those bulk passes never
     * overlap. Publishing, acquiring, releasing and removeAllServices do not take it and rely on
     * Hashtable's own per-call locking.
     */
    private final Object serviceLock;

    /**
     * Simple Hash containing all listed services in this broker.
     * 
     * @see AbstractServiceManager#publishService(String, ObjectManagementPolicy,
     *      ManagedObjectFactory)
     * @see AbstractServiceManager#publishService(String, String, String)
     * @see AbstractServiceManager#removeAllServices()
     */
    protected Hashtable<String, ServiceRecord> services = null;

    /**
     * This field is public and not final; getTaskLock builds a fresh ServiceTaskLock whenever it has been
     * set to null.
     */
    public ServiceTaskLock taskLock = null;

    protected AbstractServiceManager()
    {
        services = new Hashtable<String, ServiceRecord>();
        serviceLock = new Object();
        // The field initializer has already run and left taskLock null, so this branch always
        // creates the lock.
        if ( taskLock == null )
            taskLock = new ServiceTaskLock();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceTaskLock getTaskLock()
    {
        if ( taskLock == null )
            taskLock = new ServiceTaskLock();
        return taskLock;
    }

    /**
     * Retrieve a {@link ManagedService service} from this broker.
     * Fails if the specified service is not found or if the broker
     * fails to acquire the requested service.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being requested.
     *
     * @return a <code>ManagedService</code> object containing and handling
     *         the service requested.
     *
     * @throws ServiceException2 (undeclared) if the specified service name
     *         is null or does not exist, or if the acquisition fails.
     */
    @Override
    public ManagedService acquireService( String serviceName )
    {
        // The interface declares no checked exception for this overload, so ServiceException2
        // leaves through sneakyThrow undeclared. A caller that wants to catch it must catch
        // Exception or Throwable, because javac rejects a catch of ServiceException2 around this
        // call alone.
        try
        {
            if ( serviceName == null )
            {
                throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_SERVICENAME_NULL" ) );
            }
            else
            {
                ServiceRecord rec = services.get( serviceName );
                if ( rec == null )
                {
                    throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_SERVICE_WITH_NAME" )
                            + " " + serviceName + " "
                            + SharedLogger.getResource( "DOES_NOT_EXIST" ) );

                }
                else
                    try
                    {
                        // If the policy yields another type, the ClassCastException is caught
                        // below and rethrown unchanged.
                        return (ManagedService) rec.getPolicy().acquire();
                    }
                    catch (ObjectPoolException j2e)
                    {
                        // Only the pool exception's message is carried over; it is not attached as
                        // the cause.
                        throw new ServiceException2( j2e.getMessage() );
                    }

            }
        }
        catch (Throwable t)
        {
            // sneakyThrow never returns; the throw keyword only tells the compiler that the method
            // ends here.
            throw sneakyThrow( t );
        }
    }


    /**
     * Retrieve a {@link ManagedService service} from this broker.
     * This method passes the parameter <code>initialData</code> for
     * each {@link ManagedService service} created, prepared,
     * or initialised accordingly.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being requested.
     * @param initialData a set of <code>Properties</code> passed and specific
     *        to the creation of the particular {@link ManagedService service}.
     *
     * @return a <code>ManagedService</code> object containing and handling
     *         the service requested.
     *
     * @throws ServiceException2 if the specified service name or data is
     *         null, if the service does not exist, or if the acquisition fails.
     */
    @Override
    public ManagedService acquireService( String serviceName, Properties initialData )
            throws ServiceException2
    {

        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_SERVICENAME_NULL" ) );
        // Unlike the one-argument overload, a null data set is rejected before the name is looked
        // up.
        if ( initialData == null )
            throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_INITIALDATA_NULL" ) );

        ServiceRecord rec = services.get( serviceName );
        if ( rec == null )
        {
            throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_SERVICE_WITH_NAME" )
                    + " " + serviceName + " "
                    + SharedLogger.getResource( "DOES_NOT_EXIST" ) );
        }

        try
        {
            return (ManagedService) rec.getPolicy().acquire( initialData );
        }
        catch (ObjectPoolException j2e)
        {
            throw new ServiceException2( j2e.getMessage() );
        }

    }

    /**
     * Release a {@link ManagedService serviceInstance} back into the {@link ServiceBroker
     * serviceBroker}.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being released.
     * @param serviceInstance a <code>ManagedService</code> object specifying the
     *        particular serviceInstance being released.
     */
    @Override
    public void releaseService( String serviceName, ManagedService serviceInstance )
    {
        // A null argument or an unknown name returns quietly, and release failures are swallowed,
        // so no Exception escapes this method.
        if ((serviceInstance == null) || (serviceName == null))
            return;

        ServiceRecord rec = services.get( serviceName );
        if ( rec != null )
        {
            try
            {
                rec.getPolicy().release( serviceInstance );
            }
            catch (Exception j2e)
            {
                // ignored
            }
        }

    }

    /**
     * Starts all services listed in this broker, and passes the
     * parameter <code>data</code> for
     * each {@link ManagedService service} created, prepared,
     * or initialised accordingly.
     *
     * @param data a set of <code>Properties</code> passed and specific
     *        to the creation of the particular {@link ManagedService service}.
     *
     * @throws ServiceException2 if the starting of specified
     *         service fails.
     *
     * @see AbstractServiceManager#stopServices()
     */
    @Override
    public void startServices( Properties data )
            throws ServiceException2
    {
        if ( data == null )
            throw new ServiceException2( SharedLogger.getResource( "ACQUIRE_INITIALDATA_NULL" ) );

        synchronized (serviceLock)
        {
            // Working on a copy lets startOrder entries be struck off without touching the
            // broker's table. Hashtable.clone is shallow, so the copy shares the same
            // ServiceRecord objects.
            Hashtable<String, ServiceRecord> st =  (Hashtable<String, ServiceRecord>) services.clone();
            try
            {
                ManagedService ms = null;
                ServiceRecord rec = null;
                //start the services listed in startOrder first, in that order
                for (int i = 0; i < startOrder.length; i++)
                {
                    rec = st.get( startOrder[i] );
                    if ( rec != null )
                    {
                        ms = (ManagedService) rec.getPolicy().acquire( data );
                        if ( ms != null && !ms.started() )
                        {
                            ms.setServiceBroker( this );
                            ms.start();
                            // An entry is struck off only when it was started here. One that was
                            // already started, or whose acquire returned null, stays in the copy
                            // and is acquired again by the second loop.
                            st.remove( startOrder[i] );
                        }
                    }
                }

                //start remaining services
                for (Enumeration<String> services = st.keys(); services.hasMoreElements();)
                {
                    rec = st.get( services.nextElement() );
                    if ( rec != null )
                    {
                        ms = (ManagedService) rec.getPolicy().acquire( data );
                        if ( ms != null && !ms.started() )
                        {
                            ms.setServiceBroker( this );
                            ms.start();
                        }
                    }
                }
            }
            catch (ObjectPoolException j2e)
            {
                // The first pool failure ends the pass, and services started before it stay
                // started. Runtime exceptions from start() propagate unwrapped.
                throw new ServiceException2( j2e );
            }
            finally
            {
                // Clearing the copy leaves the broker's own table intact.
                st.clear();
                st = null;
            }
        }
    }

    /**
     * Update all services listed in this broker with the parameter
     * <code>data</code> passed and specific to the updating
     * of the particular {@link ManagedService service}.
     *
     * @param data a set of <code>Properties</code> passed and specific
     *        to the updating of the particular {@link ManagedService service}.
     *
     * @throws ServiceException2 if the updating of specified
     *         service fails.
     *
     * @see ManagedService#updateProperties(Properties)
     */
    @Override
    public void updateServices( Properties data )
            throws ServiceException2
    {
        // data is passed on unchecked, null included, and each service is acquired without initial
        // data. The first pool failure ends the pass, so earlier services keep the new data.
        synchronized (serviceLock)
        {
            ManagedService ms = null;
            try
            {
                String s = null;
                ServiceRecord rec = null;

                for (Enumeration<String> e = services.keys(); e.hasMoreElements();)
                {
                    s = e.nextElement();
                    rec = services.get( s );
                    // The live table is walked here, and removeAllServices does not take
                    // serviceLock, so a key can be gone by the time it is looked up.
                    if ( rec != null )
                    {
                        ms = (ManagedService) rec.getPolicy().acquire();
                        if ( ms != null )
                        {
                            ms.updateProperties( data );
                        }
                    }
                }
            }
            catch (ObjectPoolException ope)
            {
                throw new ServiceException2( ope.getMessage() );
            }
        }
    }

    /**
     * Stop all services listed in this broker.
     *
     * @throws ServiceException2 if the stopping of specified
     *         service fails.
     *
     * @see AbstractServiceManager#startServices(Properties)
     */
    @Override
    public void stopServices()
            throws ServiceException2
    {
        synchronized (serviceLock)
        {
            // This is the same shallow copy as in startServices, so stopOrder entries can be
            // struck off without touching the broker's table.
            Hashtable<String, ServiceRecord> st = (Hashtable<String, ServiceRecord>) services.clone();
            try
            {
                ServiceRecord rec = null;
                ManagedService ms = null;
                //stop service in particular order
                for (int i = 0; i < stopOrder.length; i++)
                {
                    rec = st.get( stopOrder[i] );
                    if ( rec != null )
                    {
                        ms = (ManagedService) rec.getPolicy().acquire();

                        // There is no null check here: a null acquire result throws
                        // NullPointerException, which escapes unwrapped.
                        if ( ms.started() )
                        {
                            try
                            {
                                ms.stop();
                            }
                            catch (Throwable e)
                            {
                                // ignored so the remaining services still stop
                            }
                        }

                        // The entry is struck off whether or not it was running, so the second
                        // loop never visits it again.
                        st.remove( stopOrder[i] );
                    }
                }

                //stop remaining service
                for (Enumeration<String> e = st.keys(); e.hasMoreElements();)
                {
                    // Hashtable holds no null values and nothing else touches this private copy,
                    // so rec is never null here.
                    rec = st.get( e.nextElement() );
                    ms = (ManagedService) rec.getPolicy().acquire();

                    if ( ms.started() )
                    {
                        try
                        {
                            ms.stop();
                        }
                        catch (Throwable th)
                        {
                            // ignored so the remaining services still stop
                        }
                    }
                }
            }
            catch (ObjectPoolException ope)
            {
                throw new ServiceException2( ope.getMessage() );
            }
            finally
            {
                st.clear();
                st = null;
            }
        }
    }

    /**
     * Retrieve the set of properties which pertain to the
     * associated properties held by the specified service.
     *
     * @param serviceName the name associated with the particular
     *        service.
     *
     * @return A {@link Properties} associated with the specified
     *         service.
     *
     * @throws ServiceException2 if the retrieving of specified
     *         service properties fails.
     *
     * @see ManagedService#getProperties
     */
    @Override
    public Properties getServiceProperties( String serviceName )
            throws ServiceException2
    {
        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "GETPROPS_SERVICENAME_NULL" ) );
        // An unknown name or a failed acquisition surfaces as ServiceException2 from
        // acquireService.
        ManagedService ms = acquireService( serviceName );
        return ms.getProperties();
    }

    /**
     * Publish ( insert ) a particular service provided by the
     * parameters specified by this method.  This method also
     * requires the services associated {@link ObjectManagementPolicy}
     * and {@link ManagedObjectFactory}.
     *
     * @param serviceName name assigned to the particular
     *        service being published to this manager.
     * @param policy the {@link ObjectManagementPolicy} associated
     *        with and utilised by the particular service.
     * @param factory the {@link ManagedObjectFactory} associated
     *        with and utilised by the particular service.
     *
     * @throws ServiceException2 if the publishing of specified
     *         <code>serviceName</code> fails.
     *
     * @see AbstractServiceManager#removeAllServices()
     */
    @Override
    public void publishService( String serviceName, ObjectManagementPolicy policy, ManagedObjectFactory factory )
            throws ServiceException2
    {
        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_SERVICENAME_NULL" ) );
        if ( policy == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_OBJMANAGEPOLICY_NULL" ) );
        if ( factory == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_MANAGEOBJFACTORY_NULL" ) );

        // A name already present keeps its first record and the call returns without error; the
        // passed policy then never receives setFactory.
        if ( services.containsKey( serviceName ) == false )
            services.put( serviceName, new ServiceRecord( serviceName, policy, factory ) );
    }

    /**
     * Publish ( insert ) a particular service provided by the
     * parameters specified by this method.  This method also
     * requires the services associated {@link ObjectManagementPolicy}
     * and {@link ManagedObjectFactory}.
     *
     * @param serviceName name assigned to the particular
     *        service being published to this manager.
     * @param policyClass Name of the {@link ObjectManagementPolicy}
     *        associated with the particular service.
     * @param factoryClass Name of the {@link ManagedObjectFactory}
     *        associated with the particular service.
     *
     * @throws ServiceException2 if the publishing of specified
     *         <code>serviceName</code> fails.
     *
     * @see AbstractServiceManager#removeAllServices()
     */
    @Override
    public void publishService( String serviceName, String policyClass, String factoryClass )
            throws ServiceException2
    {
        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_SERVICENAME_NULL" ) );
        if ( policyClass == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_OBJMANAGEPOLICYCLASS_NULL" ) );
        if ( factoryClass == null )
            throw new ServiceException2( SharedLogger.getResource( "PUBLISH_FACTORYCLASS_NULL" ) );

        // The record, and with it the reflective loading of both classes, is built only when the
        // name is new; a duplicate name loads nothing.
        if ( services.containsKey( serviceName ) == false )
            services.put( serviceName, new ServiceRecord( serviceName, policyClass, factoryClass ) );
    }

    /**
     * This method retrieves an array of service names currently
     * listed within this service broker.
     *
     * @return a <code>String []</code> array containg all particular
     *         names of services held by this service broker.  if
     *         no services exist the array <code>length</code>
     *         will be zero <code>( 0 )</code>.
     *
     * @see AbstractServiceManager#removeAllServices()
     */
    @Override
    public String[] getAllListedServices()
    {

        // A zero-length array lets toArray allocate one of exactly the key count. The result is a
        // snapshot that later publishing does not change.
        String ret[] = new String[0];
        return services.keySet().toArray( ret );
    }


    // Initialisation hooks for subclasses
    protected abstract void init();

    /**
     * Field initializers run in textual order, so both arrays below capture "MinaService" at
     * construction. Reassigning coreServiceName later, even from a subclass constructor, does not
     * change them. Names in the arrays that are not published are skipped; published names absent
     * from them are handled afterwards in unspecified order.
     */
    protected String coreServiceName = "MinaService";
    // Services stopped first, in this order
    protected String[] stopOrder =
    {
        coreServiceName, "Admin", "AUTHORIZATION", "JDBC", "LOG", "Monitor"
    };
    // Services started first, in this order
    protected String[] startOrder =
    {
        "LOG", "JDBC", "Monitor", "AUTHORIZATION", "Admin", coreServiceName
    };

    /**
     * This class calls neither init nor this hook; subclasses decide when to run them.
     */
    protected abstract void initializeServiceRecords();

    @Override
    public ManagedObjectFactory getServiceFactory( String serviceName )
            throws ServiceException2
    {
        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "GETFACTORY_SERVICENAME_NULL" ) );

        // An unknown name yields null here, whereas acquireService throws for the same case.
        ServiceRecord rec = services.get( serviceName );
        if ( rec != null )
            return rec.factory;
        else
            return null;

    }

    @Override
    public ObjectManagementPolicy getObjManagementPolicy( String serviceName )
            throws ServiceException2
    {
        if ( serviceName == null )
            throw new ServiceException2( SharedLogger.getResource( "GETOBJ_SERVICENAME_NULL" ) );

        // This is the same policy that acquire and release go through for this name; an unknown
        // name yields null.
        ServiceRecord rec = services.get( serviceName );
        if ( rec != null )
            return rec.policy;
        else
            return null;

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAllServices()
    {
        // Records are dropped as they are: no service is stopped and ServiceRecord.clear is not
        // called.
        services.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsService( String serviceName )
    {
        // This check handles the null that Hashtable.containsKey would reject with
        // NullPointerException; a null name is simply reported as absent.
        if ( serviceName != null )
            return services.containsKey( serviceName );
        else
            return false;
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
