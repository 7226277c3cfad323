package net.rim.shared.service.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandResult;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.web.server.service.push.PushService;

/**
 * Implementation of the Admin Service that obtains
 * configuration information from the database storage
 * when one is available.
 *
 * <p>
 * Contains an inner class that refreshes different data in the
 * server periodically.
 * </p>
 *
 */
public class AdminServiceImpl implements AdminService
{
    /** Storage object used for config storage, or null when there is no database. */
    private AdminStorageInterface adminStorage = null;
    
    /** Unique properties whose values should be checked for duplicates. */
    private String[]              uniquePortProperties_ = new String[]
    {
        "application.handler.ldap.DEFAULT_PORT",
        "SRP.Port",
        "WebServer.listen.port",
        "WebServer.listen.sslport",
        "WebServerProxy.listen.sslport",
        "IPPP.push.listen.tcp.port"
    };
    
    /** List of properties that will require a restart if a new value is specified */
    private String[]              restartRequiredProperties_ =
        new String[] { "" };

    /** Service broker for retrieving other services */
    private ServiceBroker         serviceBroker;

    /** This cfgFilesDir is just set to config */
    private String                cfgFilesDir               = "config";

    /**
     * Null until init runs; getMDSConfigurationNames and update read it without a null check, so
     * init must come first.
     */
    private Properties            initialProperties_        = null;

    /**
     * Set only by startAdminTask; stop signals this thread but leaves the reference in place.
     */
    private AdminTimerTask        timerThread;
    private String                timerProperty             = null;
    private boolean               started                   = false;

    /** Name of the BESName defined in rim_public.properties */
    static String                 BESName;

    static String                 BESNameSimple;

    /**
     * Static, so it is shared by every instance; the constructor only ever sets it to true and
     * nothing here resets it.
     */
    static boolean                relayMode                 = false;

   
    /** Initial timer delay in msec */
    private long                  initialTimerDelay         = 10000;

    /**
     * Admin Service Constructor.
     */
    AdminServiceImpl()
    {
        // Determine which mode we are running in
        if (System.getProperty("MDSMode") != null
            && ((System.getProperty("MDSMode")).equals("RELAY")))
        {
            relayMode = true;
        }

     
        // Instantiate the storage object
        adminStorage = AdminStorageFactory.getInstance().getStorage();
    }

    /**
     * Inner class to run periodic tasks on the server
     * such as refreshing data from the database in
     * Database mode.
     *
     */
    public class AdminTimerTask extends Thread
    {
        /** Time in millisecs that the thread waits before its first run */
        private long    initialDelay;

        /** Boolean indicating whether the thread should stop process */
        private boolean shouldStop = false;

        /**
         * Constructor.
         *
         * @param initialDelay_ the delay that the timerTask should use for
         * the first step.
         */
        public AdminTimerTask(long initialDelay_)
        {
            initialDelay = initialDelay_;
            setName("AdminTimerTask");
        }

        /**
         * Sets the shouldStop flag for the processing thread indicating
         * whether it should stop.
         *
         * @param flag Boolean value controlling whether thread should stop
         * processing.
         */
        public synchronized void setShouldStop(boolean flag)
        {
            // The flag is read under the same monitor by getShouldStop.
            shouldStop = flag;
            // Wakes the run loop if it is in wait(), so a stop takes effect without waiting out
            // the rest of the cycle.
            notifyAll();
        }

        /**
         * Retrieves the shouldStop flag for the processing thread indicating
         * whether it should stop.
         *
         * @return whether the thread should stop processing
         */
        public synchronized boolean getShouldStop()
        {
            return shouldStop;
        }

          /**
           * Run method that is executed once the thread is started.
           */
        public void run()
        {
            //Sleep initial amount of time
            synchronized (this)
            {
                // wait needs this thread's monitor, hence the synchronized block; an early
                // notifyAll or interrupt simply ends the first delay.
                try
                {
                    wait(initialDelay);
                }
                catch (Exception e)
                {
                }
            }

            // Checked once per cycle; a stop requested mid-cycle lets the current cycle finish.
            while (!getShouldStop())
            {
                try
                {
                    //Collect RIM Public Properties
                    try {
                        // A failed configuration refresh is dropped so the remaining refreshes in
                        // this cycle still run.
                        refreshRimPublicProperties();
                    } catch (Exception ignore) {
                    }

                    // Get most current Proxy Server Configuration
                    if(!(System.getProperty("MDSType").equals("BBIM")))
                        refreshServerProxies();

                    // Get most current device mappings
                    refreshDeviceMappings();

                    // Get most current Proxy Server mappngs
                    if(!(System.getProperty("MDSType").equals("BBIM")))
                        refreshProxyMappings();

                    // Get most current whitelists (at least device data)
                    if(!(System.getProperty("MDSType").equals("BBIM")))
                        refreshAccessControlData();
                    
                    //Periodically clean up the old device storages
                    DeviceStorage.expireDeviceStorages();
                    
                    // SecurID authentication records
                    if (RimPublicProperties.getInstance().getBooleanProperty("SecurID.AuthenticationSupport",false))
                    {
                        // Get all device storages with key
                        ConcurrentHashMap deviceStorages = DeviceStorage.getDeviceStorageRecordsWithKey("SECURID_AUTHENTICATION_RECORD");
                        // One reference time for the whole pass, so every record is compared
                        // against the same instant.
                        Calendar    now = Calendar.getInstance();
                        int         inactivityTimeoutInMinutes = RimPublicProperties.getInstance().getIntProperty("SecurID.InactivityTimeout",60);
                        String pin = null;
                        // Iterating a ConcurrentHashMap's keys does not fail if records are added
                        // or removed during the loop.
                        for (Enumeration k= deviceStorages.keys(); k.hasMoreElements(); ){
                            pin = (String)k.nextElement();
                            DeviceStorageRecord andInfo = (DeviceStorageRecord)deviceStorages.get(pin);
                            Calendar lastcheck = (Calendar)((Calendar)andInfo.getData()).clone();
                            // Calendar.add changes a copy made here, not the object returned by
                            // getData; e.g. a last check at 10:00 with the default 60 minutes becomes
                            // 11:00.
                            lastcheck.add(Calendar.MINUTE,inactivityTimeoutInMinutes);
                            if(!(lastcheck.after(now) && andInfo.getExpiryDate().after(now.getTime())))
                            {
                                // Remove from device storage and expire
                                DeviceStorage ds = DeviceStorage.getDeviceStorageFor(pin);
                                // The PIN may have no device storage any more, so null is skipped
                                // rather than dereferenced.
                                if(ds != null) ds.remove("SECURID_AUTHENTICATION_RECORD");
                                andInfo.expire(pin);
                            }
                        }
                    }                   

                    //Use push to also send message now and then.
                    processPendingPush();
                    
                    // Skip the sleep when a stop arrived during this cycle, so the loop exits at
                    // once.
                    if (!getShouldStop())
                    {
                        //Check to see if we should stop
                        synchronized (this)
                        {
                            try
                            {
                                //Sleep until the next refresh cycle
                                wait(getTimeToSleep());
                            }
                            catch (InterruptedException e)
                            {
                                // We'll just ignore this
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Catching Throwable keeps the refresh thread alive; it still sleeps
                    // afterwards, so a repeating failure is retried once per cycle rather than in
                    // a tight loop.
                    SharedLogger.log(1,
                        "AdminServiceImpl.run(): " + t.toString());

                    if (!getShouldStop())
                    {
                        //Check to see if we should stop
                        synchronized (this)
                        {
                            try
                            {
                                //Sleep until the next refresh cycle
                                wait(getTimeToSleep());
                            }
                            catch (InterruptedException e)
                            {
                                // We'll just ignore this
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a new MDS configuration based on the existing one but with a new
     * MDSName.  Does NOT save it in the database.
     *
     * @return a copy of the current MDSConfiguration with the given MDSName.
     */
    public MDSConfiguration createNewConfiguration(String MDSName_)
    {
        // The second argument marks the new configuration as new; getMDSConfiguration clears that
        // flag.
        MDSConfiguration mdsConfig =
            new MDSConfiguration(MDSName_, true);

        // Every property starts from the live configuration, so only the name differs until
        // storage overrides it.
        RimPublicProperties.getInstance().getMDSConfiguration().copyTo(mdsConfig);

        // If the name is rejected, the copy keeps the name inherited from the live configuration.
        try
        {
            //Just set the MDSName - can be inherited from RimPublicProperties
            mdsConfig.setPropertyValue("BESName", MDSName_);
        }
        catch (InvalidPropertyValueException e)
        {
            // Don't care
        }

        return mdsConfig;
    }

    /**
     * Used to get a list of the available MDS configurations.
     * @return a String array of the configuration names
     */
    public String[] getMDSConfigurationNames() throws ServiceException
    {
        // Without storage the only name is the one from the start-up properties, defaulting to
        // "MDS".
        String[] al = new String[1];
        al[0] = initialProperties_.getProperty("BESName", "MDS");

        return (adminStorage == null) ? 
        		al : adminStorage.getMDSConfigurationNames(initialProperties_);
    }

    /**
     * Validates an MDSConfiguration without saving it.
     * This is done by confirming that all ports specified are unique
     * and that the proxy settings are complete.
     * @param MDSConfig_ the MDSConfiguration to be validated
     */
    public CommandResult validateMDSConfiguration(
        MDSConfiguration MDSConfig_) throws ServiceException
    {
        CommandResult result = new CommandResult();
        ArrayList     resultList = new ArrayList();

        //First check for duplicate ports
        Object   invalidPropertyName = null;
        MDSProperty property;
        // Unset ports are stored as -1 so the comparison below skips them.
        int[]          ports = new int[uniquePortProperties_.length];
        for (int i = 0; i < uniquePortProperties_.length; i++)
        {
            property = MDSConfig_.getMDSProperty(uniquePortProperties_[i]);
            if(property != null && property.isValueSet())
            {
                // Assumes every entry in uniquePortProperties_ is an IntegerProperty; the cast
                // fails otherwise.
                ports[i] = ((IntegerProperty)property).valueOf();
            }
            else
            {
                // everything is fine, or port is currently being disabled
                ports[i] = -1 ;
            }
        }

        boolean invalidOccurred = false;
        for (int i = 0; i < uniquePortProperties_.length; i++)
        {
            if (invalidOccurred) break;
            // Only set ports are compared; a -1 on the right never equals a set port on the left.
            if (ports[i] == -1) continue;
            for (int j = i+1; j < uniquePortProperties_.length; j++)
            {
                // E.g. SRP.Port and WebServer.listen.port both 8080: both properties get "8080" as
                // their last invalid value and one error names the pair.
                if (ports[i] == ports[j])
                {
                    invalidOccurred = true;
                    String invalidValue = String.valueOf(ports[i]);
                    MDSConfig_.getMDSProperty(uniquePortProperties_[i]).setLastInvalidValue(
                        invalidValue);
                    MDSConfig_.getMDSProperty(uniquePortProperties_[j]).setLastInvalidValue(
                        invalidValue);
                    //Should only be one exception
                    invalidPropertyName = ApplicationLogger.getResource("ERROR_DUPLICATE_PORT") + ": " + uniquePortProperties_[i] + ", " + uniquePortProperties_[j];
                    resultList.add(invalidPropertyName);
                    // Only the first duplicate pair is reported; invalidOccurred ends the outer
                    // loop too.
                    break;
                }
            }
        }

        // Assumes this property is a BooleanProperty; a missing property skips all proxy checks.
        BooleanProperty bp = (BooleanProperty)MDSConfig_.getMDSProperty("application.handler.http.proxyEnabled");
        if ((bp != null) && bp.valueOf())
        {
            MDSProperty p1 = MDSConfig_.getMDSProperty("application.handler.http.proxyUser");
            MDSProperty p2 = MDSConfig_.getMDSProperty("application.handler.http.proxyPass");
            // if a proxy pwd has been specified, we need a user
            if ((p2 != null) &&
                p2.isValueSet() &&
                (p2.getValue() != null) &&
                (p2.getValue().length()>0))
            {
                if ((p1 == null || !p1.isValueSet() ||
                     (p1.getValue() == null) ||
                     (p1.getValue().length() == 0)))
                {
                    invalidPropertyName = ApplicationLogger.getResource("PROXY_USER_REQUIRED");
                    if (p1 != null)
                    {
                        // Marks the user field as invalid with no value to show.
                        p1.setLastInvalidValue(null);
                    }
                    resultList.add(invalidPropertyName);
                }
            }
            bp = (BooleanProperty)MDSConfig_.getMDSProperty("application.handler.http.proxyAutoConfig");
            if ((bp != null) && bp.valueOf())
            {
                p1 = MDSConfig_.getMDSProperty("application.handler.http.proxyAutoConfigURL");
                // Only presence is checked here, not the URL's form.
                if ((p1 == null) || !p1.isValueSet()) {
                    invalidPropertyName = ApplicationLogger.getResource("PROXY_URL_REQUIRED");
                    resultList.add(invalidPropertyName);
                }
            }
        }

         // Add the errors (if any) to the result
        if (resultList.size() != 0)
        {
            // All messages go into one "errors" entry; a valid configuration returns a result with
            // no error.
            result.addError("errors", resultList);
        }

        return result;
    }

    /**
     * Explicitly refreshes server proxy configurations from the storage.
     *
     * @return whether the refresh succeeded
     */
    public boolean refreshServerProxies() throws ServiceException
    {
        // Without storage there is nothing to refresh and false is returned.
        if (adminStorage == null) return false;
        
        try
        {
            // Update server proxies
            adminStorage.refreshServerProxies();

            SharedLogger.log(4,
                SharedLogger.getResource("ADMIN_TASK_FINISH4"));
            return true;
        }
        catch (Exception e)
        {
            // Failures are logged and reported as false, never thrown, although the signature
            // allows it.
            SharedLogger.log(1, e.getMessage());
            return false;
        }
    }

    /**
     * Bit layout shared with setApplicationHandlerLoggingValue: 1 http, 2 http verbose, 4 tls, 8
     * ocsp, 0x10 ldap, 0x20 crl, 0x40 pgp; e.g. flags 0x11 turns on http and ldap only.
     */
    static void setApplicationHandlerLoggingProperties(MDSConfiguration mdsConfig_, int flags_)
        throws InvalidPropertyValueException
    {
        mdsConfig_.setPropertyValue("application.handler.http.logging"
                                    , (Boolean.toString((flags_&1)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.http.logging.verbose"
                                    , (Boolean.toString((flags_&2)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.ldap.logging"
                                    , (Boolean.toString((flags_&0x10)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.ocsp.logging"
                                    , (Boolean.toString((flags_&8)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.tls.logging"
                                    , (Boolean.toString((flags_&4)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.crl.logging"
                                    , (Boolean.toString((flags_&0x20)!=0)).toLowerCase(), true);
        mdsConfig_.setPropertyValue("application.handler.pgp.logging"
                                    , (Boolean.toString((flags_&0x40)!=0)).toLowerCase(), true);
    }
    
    
    /**
     * Folds the per-handler booleans back into the single "application.handler" value using the
     * same bits; a missing property counts as off.
     */
    static void setApplicationHandlerLoggingValue(MDSConfiguration mdsConfig_)
            throws ServiceException
    {
        try
        {
            // E.g. http and tls enabled, the rest off, gives 1 | 4 = 5.
            int value = 0;

            MDSProperty p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.http.logging");
            if (p != null)
            {
                // Resetting the watcher here means later changes to these handler properties are
                // no longer flagged as changed in saveMDSConfiguration.
                p.getPropertyValueWatcher().reset();
                // Boolean.valueOf is true only for "true" in any case; null or any other text
                // counts as off.
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 1;
            }

            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.http.logging.verbose");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 2;
            }
            
            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.ldap.logging");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 0x10;
            }
            
            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.ocsp.logging");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 8;
            }
            
            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.tls.logging");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 4;
            }
            
            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.crl.logging");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 0x20;
            }
            
            p = (MDSProperty)mdsConfig_
                .getMDSProperty("application.handler.pgp.logging");
            if (p != null)
            {
                p.getPropertyValueWatcher().reset();
                Boolean b = Boolean.valueOf(p.getValue());
                if (Boolean.TRUE.equals(b))
                    value |= 0x40;
            }
           
            // Combined handler logging flags for the logging module to pick up
            mdsConfig_.setPropertyValue("application.handler", ""+value); 
        }
        catch (InvalidPropertyValueException ipve)
        {
            // Only the message text of the cause is carried over.
            throw new ServiceException(ipve.toString());
        }
    }
    
    /**
     * Returns an MDSConfiguration object specified by MDSName_.
     *
     * @param MDSName_ the MDSName of the MDSConfiguration desired
     * @return the MDSConfiguration
     * @throws ServiceException if MDSName_ is null
     */
    public MDSConfiguration getMDSConfiguration(String MDSName_)
        throws ServiceException
    {
        // An MDSName is required
        if (MDSName_ == null)
        {
            SharedLogger.log(4,
                "Found MDSName null");
            // Logged at level 4 before throwing, so the caller sees the exception as well.
            throw new ServiceException("Found MDSName null");
        }

        // The stored values, if any, are laid over a copy of the live configuration.
        MDSConfiguration mdsConfig = createNewConfiguration(MDSName_);

        if (adminStorage != null)
        {
            adminStorage.updateConfiguration(mdsConfig);
        }
        
        // Doesn't need confirmation:
        mdsConfig.setIsNew(false);

        return mdsConfig;
    }

    /**
     * Call update on each of the running services.
     *
     * @throws ServiceException if there was a problem updating any of the
     * services.
     */
    private void updateServices() throws ServiceException
    {
        // The ServiceBroker will send update Calls to all running services
        IPProxyServiceApplication.getServiceBroker().
            updateServices(RimPublicProperties.getInstance());

        // Update the (embedded) Tomcat Server.
        if (IPProxyServiceApplication.getApplication().getTomcatThread() != null)
        {
            // Update the app server.
            IPProxyServiceApplication.getApplication().getTomcatThread().update();
        }

        // update SRP
        try {
            // SRP may not be running; in that case only the services above are updated.
            if (SRPprotocolSharedData.getSRPprotocol() != null) {
                SRPprotocolSharedData.getSRPprotocol().update();
            }
        }
        catch (Throwable t)
        {
            // Any Throwable from the SRP update, including Errors, surfaces as a ServiceException.
            throw new ServiceException(t.toString());
        }
    }

    /**
     * Saves the configuration to the storage, or only updates the in-memory
     * configuration when there is no storage.  Adds a restart-required return
     * value if a property that requires a restart has changed.
     *
     * @param mdsConfig_ MDSConfiguration to be saved
     */
    public CommandResult saveMDSConfiguration(MDSConfiguration mdsConfig_)
        throws ServiceException
    {
        //get and set the application.handler logging property
        setApplicationHandlerLoggingValue(mdsConfig_);

        // The combined logging value must already be computed before the configuration is copied
        // to the live one or stored.
        CommandResult result = new CommandResult();

       	RimPublicProperties rpp = RimPublicProperties.getInstance();
        // replace if MDSName is the same as the current one
        String systemMDSName = rpp.getProperty("BESName", null);
        MDSProperty p = (MDSProperty)mdsConfig_.getMDSProperty("BESName");
        
        // Only a configuration whose BESName matches the running one, ignoring case, is applied
        // live; others are only stored.
        if (systemMDSName != null && 
        		p != null && systemMDSName.equalsIgnoreCase(p.getValue()))
        {
            //This is the current configuration
        	mdsConfig_.copyTo(rpp.getMDSConfiguration());
            try {
            	// The cache must reflect the copied values before services are updated from it.
            	rpp.updateCache();
            } catch (IOException e) {
            	throw new ServiceException(e.toString());
            }

            updateServices();
        }        
        
        //Check for any properties that have changed and determine if a restart is required
        String[] properties = mdsConfig_.getPropertyNames();
        List restartRequiredPropertiesList =
            Arrays.asList(restartRequiredProperties_);
        for (int i = 0; i < properties.length; i++)
        {
            MDSProperty mdsProperty = (MDSProperty)mdsConfig_.getMDSProperty(properties[i]);
            PropertyValueWatcher propertyValueWatcher = mdsProperty.getPropertyValueWatcher();
            if (propertyValueWatcher != null)
            {
                // This check must run before resetMDSConfiguration at the end, which clears the
                // change flags it reads.
                if (propertyValueWatcher.isValueChanged())
                {
                    if (restartRequiredPropertiesList.contains(mdsProperty.getName()))
                    {
                        result.addReturnValue("restart-required", "Restart required");
                    }
                }
            }
        }

        // Without storage the change lives only in memory and is lost on restart; the result says
        // so.
        if (adminStorage == null)
        {
            result.addReturnValue("", SharedLogger.getResource("UPDATED_INMEMORY_CONFIG"));
        }
        else
        {
            adminStorage.saveMDSConfiguration(mdsConfig_);
        }

        //Reset the property value watchers
        resetMDSConfiguration(mdsConfig_);
        return result;
    }

    /**
     * This method will loop through all the value watchers and will reset them
     * so that we can determine if the value has changed on a future call to
     * change configuration.
     *
     * @param mdsConfig_ The MDSConfiguration object of interest.
     */
    static synchronized void resetMDSConfiguration(MDSConfiguration mdsConfig_)
    {
        // Static synchronized, so it locks the class, not the instance that other methods here
        // lock.
        String[] properties = mdsConfig_.getPropertyNames();
        for (int i = 0; i < properties.length; i++)
        {
            // Assumes every name from getPropertyNames has a property.
            MDSProperty mdsProperty = (MDSProperty)mdsConfig_.getMDSProperty(properties[i]);
            PropertyValueWatcher propertyValueWatcher = mdsProperty.getPropertyValueWatcher();
            if (propertyValueWatcher != null)
            {
                if (propertyValueWatcher.isValueChanged())
                {
                    propertyValueWatcher.reset();
                }
            }
        }
    }

    /**
     * Returns the device mappings for a PIN from the storage.
     *
     * @param pin_ the PIN of the mappings to load
     * @return DeviceMapping[] which matches the criteria, or null if there is
     * no storage
     */
    public DeviceMapping[] getDeviceMappings(String pin_) throws ServiceException
    {
        // Null, not an empty array, when there is no storage.
        return (adminStorage == null) ? null : adminStorage.getDeviceMappings(pin_);
    }

    /**
     * Explicitly refreshes deviceMappings from the storage.
     */
    public void flushDeviceMappings() throws ServiceException
    {
        refreshDeviceMappings();
    }

    /**
     * Deletes device mapping records.
     *
     * @param mappings     the cached device mapping records
     * @return CommandResult the result object
     */
    public CommandResult deleteDeviceMappings(DeviceMapping[] mappings)
        throws ServiceException
    {
        // use empty CommandResult if there is no storage
        return (adminStorage == null) ? new CommandResult() : adminStorage.deleteDeviceMappings(
            mappings);
    }

    /** Adds a list of DeviceMappings to the MDS
     *
     * @param mappings DeviceMapping[] object containing the mappings
     * to be added
     *
     * @return CommandResult used to return success/failure
     * messages to the caller.
     */
    public CommandResult addDeviceMappings(DeviceMapping[] mappings)
        throws ServiceException {
        // use empty CommandResult if there is no storage
        return (adminStorage == null) ? new CommandResult() : adminStorage.addDeviceMappings(
                mappings);
    }

    public ProxyMapping[] getProxyMappings(String pin_)
        throws ServiceException
    {
        // A null PIN gives null without consulting storage.
        if (pin_ == null)
        {
            return null;
        }

        return (adminStorage == null) ? 
        		null : adminStorage.getProxyMappings(pin_);
    }


    public CommandResult addProxyMappings(ProxyMapping [] mappings)
            throws ServiceException {
        // use empty CommandResult if there is no storage
        return (adminStorage == null) ? 
        		new CommandResult() : adminStorage.addProxyMappings(mappings);
    }

    public CommandResult deleteProxyMappings(ProxyMapping[] mappings)
        throws ServiceException
    {
        // use empty CommandResult if there is no storage
        return (adminStorage == null) ? new CommandResult() : adminStorage.deleteProxyMappings(mappings);
    }

    /**
     * Explicitly refreshes proxyMappings from the storage.
     */
    public void flushProxyMappings() throws ServiceException
    {
        refreshProxyMappings();
    }


    /**
     * Refreshes data structure stored in RimPublicProperties object.
     *
     * @return whether an update was necessary
     * @throws ServiceException if an unrecoverable error was encountered
     */
    public boolean refreshRimPublicProperties() throws ServiceException
    {
        if (adminStorage == null) {
        	return false;
        }
        
        SharedLogger.log(4, 
        		SharedLogger.getResource("ADMIN_TASK_RUNNING"));
  
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // Order matters: storage into the configuration, then the cache from it, then the services
        // from the cache.
        try
        {
            // Update the configuration data from the database
            boolean updated = adminStorage.updateConfiguration(rpp.getMDSConfiguration());

            // Update the in memory cache in RimPublicProperties
            rpp.updateCache();

            // Update the services
            updateServices();

            SharedLogger.log(4, 
            		SharedLogger.getResource("ADMIN_TASK_FINISH1"));
            
            return updated;
        }
        catch (Exception e)
        {
            SharedLogger.log(1, e.getMessage());
            // Any failure is logged and rethrown; the timer loop ignores it and continues with the
            // other refreshes.
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * Updates MDS version information in the database.
     */
    public void updateVersion()
    {
        if (adminStorage == null) {
        	return;
        }
        
        // Catches Throwable so a version update failure never reaches the caller.
        try
        {
            adminStorage.updateVersion();
        }
        catch (Throwable t)
        {
            SharedLogger.log(1, t.getMessage());
        }
    }

    /**
     * Passes the new host configuration to the storage.
     *
     * @param config the new net configuration properties.
     */
    public synchronized void updateLocalhostName(Properties config)
    {
        if (adminStorage == null) return;
        adminStorage.updateLocalhostName(config);
    }

    /**
     * Refreshes device mapping data from the storage.
     *
     * @return the result of the refresh
     */
    synchronized int refreshDeviceMappings() throws ServiceException
    {
        if (adminStorage == null) return 0;
        
        // Stays 0 when the refresh throws, so 0 means no storage, nothing refreshed or a failure.
        int result = 0;
        DeviceMappings dm = DeviceMappings.getInstance();

        try
        {
            // Refresh data
            result = dm.refreshPinEmailData();
            SharedLogger.log(4, 
            		SharedLogger.getResource("ADMIN_TASK_FINISH3")+result);
        }
        catch (Throwable t)
        {
            // Errors are logged and not rethrown, so the timer cycle continues.
            SharedLogger.log(1, t.getMessage());
        }

        return result;
    }

    /**
     * Refreshes proxy mapping data from the storage.
     */
    synchronized void refreshProxyMappings() throws ServiceException
    {
        // These refresh methods synchronize on this service instance, not on the timer thread, so
        // a manual flush and a timer run never overlap.
        if (adminStorage == null) return;
        try
        {
            // Update Proxy Mappings
            adminStorage.refreshProxyMappings();

            SharedLogger.log(4, 
            		SharedLogger.getResource("ADMIN_TASK_FINISH2"));
        }
        catch (Exception e)
        {
            SharedLogger.log(1, e.getMessage());
        }
    }

    /**
     * Refreshes access control data (black and whitelists).
     */
    synchronized void refreshAccessControlData() throws ServiceException
    {
        if (adminStorage == null) return;
        try
        {
            // Update Access Control Lists
            DeviceMappings.getInstance().refreshAccessControlData();

            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH"));
        }
        catch (Exception e)
        {
            SharedLogger.log(1, e.getMessage());
        }
    }

    

    /**
     * Checks if any messages need to be sent down to the devices.
     */
    synchronized void processPendingPush() throws ServiceException
    {
        // Any failure, including a missing push service, is logged and the timer cycle goes on.
        try
        {
    		//Don't process if push is inactive
			if ((Features.hasFeature("push")) || (Features.hasFeature("pap")))
			{
			    // Get the push service from the serviceBroker
				PushService pushService =
	                    (PushService)IPProxyServiceApplication.getServiceBroker().acquireService(
	                                        "PUSH");
				//Process pending messages only while the push service is not ready
				if (!pushService.isReady())
				{
					// Pending messages are handled here only while the push service reports not
					// ready.
					pushService.processPendingMessages();
		    		SharedLogger.log(4,
		    				SharedLogger.getResource("ADMIN_TASK_FINISH6"));				
				}
			}
        }
        catch (Exception e)
        {
            SharedLogger.log(1, e.getMessage());
        }
    }
    
    /**
     * @return Name of the service
     */
    public String getServiceName()
    {
        return "Admin";
    }

    /**
     * Returns the properties originally used to start the service.
     *
     * @return the original list of initialization properties
     */
    public Properties getProperties()
    {
        return initialProperties_;
    }

    /**
     * Set the servicebroker for this service
     *
     * @param serviceBroker_ a reference to the ServiceBroker
     */
    public void setServiceBroker(ServiceBroker serviceBroker_)
    {
        this.serviceBroker = serviceBroker_;
    }

    /**
     * Initializes the service
     * @param properties_ Properties to start service with
     * @throws ManagementException
     */
    public void init(Properties properties_) throws ManagementException {
        initialProperties_ = properties_;

        try {
            BESName = RimPublicProperties.getInstance().
                    getProperty("BESName", "");
            // E.g. "a/b=c" becomes "a-b_c".
            BESNameSimple = BESName.replace('/', '-').replace('=', '_');
        } catch (Exception ex) {
            // Only BESName gets the fallback; BESNameSimple keeps whatever it held before.
            BESName = "MDS";
        } catch (Throwable t)
        {
            t.printStackTrace();
        }

        // Cycle time in minutes as text; getTimeToSleep parses it on every cycle.
        timerProperty = initialProperties_.getProperty(
                "Database.DBCycleTimer", "5");
    }

    /**
     * Updates the service using the given MDS configuration
     * @param properties_ Updated MDS configuration
     * @throws ManagementException
     */
    public void update(Properties properties_) throws ManagementException
    {
        initialProperties_ = properties_;

        String newValue = initialProperties_.getProperty("Database.DBCycleTimer",
        		"5");

        //Restart the timer task if the cycle time changed
        if (!newValue.equals(timerProperty))
        {
            // getTimeToSleep reads this field each cycle, so the new interval applies at the next
            // wait.
            timerProperty = newValue;

            if (started() && (adminStorage != null))
            {
                startAdminTask();
            }
        }
    }

    /**
     * Ensures that the AdminTimerTask is running.
     */
    public synchronized void start() throws ServiceException
    {
    	// Guards against starting a second timer thread; started is set only after the thread is
    	// launched.
    	if (!started)
    	{
    		startAdminTask();
    		started = true;
    	}
    }

    /**
     * Returns the delay period between AdminTimerTask iterations in millseconds.
     * @return the delay period between AdminTimerTask iterations in millseconds.
     */
    private long getTimeToSleep()
    {
        long value = 0L;

        try
        {
            // Minutes; e.g. the default "5" gives 5 * 60 * 1000 = 300000 ms.
            value = Long.parseLong(timerProperty);
        }
        catch (NumberFormatException e)
        {
            // Unparsable text falls back to 30 minutes, i.e. 1800000 ms.
            value = 30L;
        }

        // A value of 0 gives wait(0), which blocks until notified.
        return (60L * 1000L * value);
    }

    /**
     * Starts the AdminTimerTask that refreshes configuration data.
     */
    private void startAdminTask()
    {
    	if (!started)
    	{
            // Each start creates a fresh thread with the 10 second initial delay.
            timerThread = new AdminTimerTask(initialTimerDelay);
    		timerThread.start();    		
    	}

    }

    /**
     * Stops the access control timer
     */
    public synchronized void stop() throws ServiceException
    {
        if (started)
        {
            //Stop the timer task
            if (timerThread != null)
            {
                // Does not join the thread; it ends after its current cycle or as soon as its wait
                // is woken.
                timerThread.setShouldStop(true);
            }

            started = false;
        }
    }

    /**
     * Checks whether this service has been started
     * @return whether this service has been started
     */
    public synchronized boolean started()
    {
        return started;
    }

    /**
     * Nothing to clean up
     */
    public void finalizeObject() throws ManagementException
    {
    }

    /**
      * Returns service broker for retrieving other running services
      */
    public ServiceBroker getServiceBroker()
    {
        return serviceBroker;
    }

}
