package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * This class implements the save function for a config object.
 */
public class SaveConfigurationWebCommand extends ConfigurationWebCommand
{
    /** The Action Parameter Key. */
    public static final String ACTION_PARAMETER_KEY = "action";
    /** The Save Action. */
    public static final String SAVE_ACTION = "save";
    /** The Cancel Action. */
    public static final String ACTION_CANCEL = "cancel";

    /**
     * Default constructor
     */
    public SaveConfigurationWebCommand()
    {
    }

    @Override
    public CommandData execute()
    {
        //get the configuration model that this will need to save
        MDSConfiguration configModel = (MDSConfiguration)request.getSession().getAttribute( CONFIG_MODEL_KEY );
        // A missing action is handled as a cancel. Any value other than "save" (in any letter
        // case) also cancels.
        String action = request.getParameter( ACTION_PARAMETER_KEY );

        if( action == null )
        {
            action = ACTION_CANCEL;
        }

        CommandData retData = null;
        if( action.equalsIgnoreCase( SAVE_ACTION ) )
        {
            // get a valid adminService instance and build a command
            // to commit this configuration
            // then set up the view in the command to return after the commit
            try
            {
                // This command skips super.execute, so the pending edits on the model survive
                // until buildCommand uses them.
                AdminService admin = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService( "Admin" );
                retData = admin.buildCommand( configModel );
                if( retData == null )
                {
                    // Returns null when the admin service builds no command, so callers must
                    // handle a null result.
                    return null;
                }
                // Provide the response message back to the user
                retData.putExtra( "result", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
                setViewToCurrent( retData );
            }
            catch( ServiceException2 cex )
            {
                // retData is still null when acquireService throws or buildCommand fails before
                // returning.
                if( retData == null )
                {
                    retData = new CommandData();
                }
                retData.putValue( "exception", ApplicationLogger.getResource( "CONFIGURATION_CREATE_EXCEPTION" ) + " " + cex.getMessage() );
                // if the commit failed then discard the changes tracked by the model
                cancelOperation();
                setViewToCurrent( retData );
            }
        }
        else
        {
            // discard the changes to the model and report the cancellation
            cancelOperation();
            // A cancel always produces a value, so views that test for values show the
            // cancellation message.
            retData = new CommandData();
            retData.putValue( "cancel", ApplicationLogger.getResource( "OPERATION_CANCELED" ) );
            setViewToCurrent( retData );
        }
        return retData;
    }
}
