/*
 * On each configuration change, reads "logger.log4j.level" for the parent service, defaulting to
 * "4", and passes the parsed value to the service's setLevel. A non-numeric value makes parseInt
 * throw out of the callback.
 */
package net.rim.shared.service.log;

import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ConfigurationListener;

/**
 * Applies the configured log4j level whenever the MDS configuration changes.
 */
class Log4jConfigListener implements ConfigurationListener
{

    final Log4jServiceImpl service;

    Log4jConfigListener(Log4jServiceImpl parent)
    {
        service = parent;
    }

    @Override
    public void onConfigurationChanged(MDSConfiguration mdsProperties)
    {
        int newLevel = Integer.parseInt(Log4jServiceImpl.lookupProperty(service, "logger.log4j.level", Integer.toString(4)));
        service.setLevel(newLevel);
    }

}
