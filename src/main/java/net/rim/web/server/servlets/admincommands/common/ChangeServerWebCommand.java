package net.rim.web.server.servlets.admincommands.common;

import java.util.Map;
import java.util.TreeMap;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * This command executes the change server function. It selects the current MDS configuration
 * and stores all known configurations in the session.
 */
public class ChangeServerWebCommand extends WebCommand
{
    /**
     * Session key under which the selected MDSConfiguration is stored. The request parameter and
     * request attribute read below use the same name.
     */
    public static final String CURRENT_CONFIGURATION_KEY = "currentConfiguration";
    /**
     * Session key for every known configuration, ordered by MDS name.
     */
    public static final String CONFIGURATIONS_KEY = "configurations";

    /**
     * Default Constructor
     */
    public ChangeServerWebCommand()
    {
    }

    /**
     * Executes the Command.
     * Gets a list of the MDSConfiguration objects. Stores the current MDSConfiguration in the
     * 'currentConfiguration' attribute of the session. Stores the list of MDSConfiguration
     * objects in the CONFIGURATIONS_KEY attribute of the session.
     */
    @Override
    public CommandData execute()
    {
        CommandData retData = new CommandData();

        // A request parameter takes precedence over a request attribute of the same name.
        String selectedConfig = request.getParameter( CURRENT_CONFIGURATION_KEY );

        //fall back to the request attribute when no parameter was given
        if( selectedConfig == null )
            selectedConfig = (String)request.getAttribute( CURRENT_CONFIGURATION_KEY );
        try
        {
            // The TreeMap keys the configurations by MDS name, so they come out in sorted order. A
            // duplicate name keeps only the last configuration fetched.
            Map configs = new TreeMap();
            AdminService admin = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService( "Admin" );
            String[] mdsNames = admin.listMdsNames();
            boolean selectedFound = false;

            for( int i = 0; i < mdsNames.length; i++ )
            {
                MDSConfiguration config = admin.getConfigByName( mdsNames[i] );

                configs.put( mdsNames[i], config );
                //without a selection, pick the configuration whose MDS name matches the local one
                if( selectedConfig == null )
                {
                    if( config.getMDSProperty( "MDSName" ).getValue().equalsIgnoreCase(
                            RimPublicProperties.getInstance().getProperty( "MDSName", "" ) ) )
                    {
                        request.getSession().setAttribute( CURRENT_CONFIGURATION_KEY, config );
                        // Storing the name sends later iterations to the name comparison instead
                        // of the MDSName test.
                        selectedConfig = config.getName();
                        selectedFound = true;
                    }
                }
                else if( selectedConfig != null && selectedConfig.equals( mdsNames[i] ) )
                {
                        selectedFound = true;
                        //found the config that we were looking for keep it in the session.
                        request.getSession().setAttribute( CURRENT_CONFIGURATION_KEY, config );
                }

                // The fallback takes the last name in listMdsNames order, not in sorted order. For
                // example, with names ["b", "a"] and nothing matching, "a" is chosen.
                if( ( i == mdsNames.length - 1 ) && !selectedFound )
                {
                    //If we have looped over all configs and haven't found the current config
                    //choose the last config in the collection.
                    request.getSession().setAttribute( CURRENT_CONFIGURATION_KEY, config );
                }
            }
            //store the list of configs into the session.
            request.getSession().setAttribute( CONFIGURATIONS_KEY, configs.values() );
            //show the web URL of the current configuration as the active server.
            this.getForm( "besServers" ).setAttributeValue( "activeServer",
                ((MDSConfiguration)request.getSession().getAttribute( CURRENT_CONFIGURATION_KEY )).getWebURL() );
        }
        catch( ServiceException2 ex )
        {
            // The view stays Home. Session attributes set before the failure are kept.
            retData.putValue( "exception", ApplicationLogger.getResource( "CHANGE_SERVER_EXCEPTION" ) + " " + ex.getMessage() );
        }

        //return to the home view.
        retData.setName( Views.HOME_VIEW );
        return retData;
    }
}
