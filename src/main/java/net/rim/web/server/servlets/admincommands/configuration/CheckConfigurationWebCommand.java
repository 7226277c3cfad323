/*
 * Handles the check step of a configuration edit. It first runs the base command, which cancels
 * pending edits and copies the session's current configuration into the model key. It then applies
 * the submitted form and asks the admin service for the command the model would produce. It moves
 * on to the confirmation view only when nothing was recorded, passing the changed values on the
 * request.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MultiValueProperty;

/**
 * Handles the check action on a configuration. Validates the submitted form and
 * checks the current model with the admin service. If the check is successful
 * this sends through to the <code>ConfirmConfiguration</code> view.
 */
public class CheckConfigurationWebCommand extends ConfigurationWebCommand
{
    /**
     * Default constructor
     */
    public CheckConfigurationWebCommand()
    {
    }

    @Override
    public CommandData execute()
    {
        CommandData resultData = super.execute();

        // Read after super.execute, so it holds the current configuration whenever the session had
        // one.
        MDSConfiguration currentModel = (MDSConfiguration)request.getSession().getAttribute( CONFIG_MODEL_KEY );
        // Writes the submitted values into the active form items; invalid input or an unchanged
        // form is stored under the submission errors key, which makes hasValues true below.
        PropertyInputFormValidator.validateInputForm(
            resultData,
            (List)request.getSession().getAttribute( "active-input-form" ),
            request );
        //now call into configuration service to get new command for config
        AdminService admin = null;
        try
        {
            admin = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService( "Admin" );
        }
        catch( Exception ex )
        {
            resultData.putValue( "error", ApplicationLogger.getResource( "ADMIN_SERVICE_UNAVAILABLE" ) + " " + ex.getMessage() );
        }
        try
        {
            // Skipped when the service could not be acquired, since that failure has already
            // recorded an error.
            if( admin != null )
            {
                CommandData configCmd = admin.commandFor( currentModel );
                resultData.merge( configCmd );
            }
        }
        catch( Exception ex )
        {
            resultData.putValue( "error", ApplicationLogger.getResource( "INVALID_MDS_CONFIGURATION" ) + " " + ex.getMessage() );
        }

        //if errors were recorded go back to last view
        if( resultData.hasValues() )
        {
            // Any recorded value sends the user back to the view stored in the session, whether it
            // is a submission error, an error entry or a value merged from the admin command.
            setViewToCurrent( resultData );
        }
        else
        {
            //store the changed property values in the request for the confirmation view
            setResponseAttributes();
            resultData.setName( Views.CONFIRM_CONFIGURATION_VIEW );
        }
        return resultData;
    }

    private void setResponseAttributes()
    {
        // Walks the same items that validation just updated and lists only those whose history
        // reports changes.
        List internalFormView = (List)session.getAttribute( "active-input-form" );

        ArrayList changedPropertyValues = new ArrayList();

        for( int i = 0; i < internalFormView.size(); i++ )
        {
            ConfigItem ci = (ConfigItem)internalFormView.get( i );
            if( ci.getValueHistory().hasChanges() )
            {
                String previousValue = ci.getValueHistory().getOriginalValue();
                String newValue = ci.getValue();
                // For multi-value items the raw values are replaced by their labels from the label
                // map; a value with no label becomes null here.
                if( ci instanceof MultiValueProperty )
                {
                    Map valueLabels = ( (MultiValueProperty)ci ).getLabelMap();

                    if( previousValue != null )
                    {
                        previousValue = (String)valueLabels.get( previousValue );
                    }
                    if( newValue != null )
                    {
                        newValue = (String)valueLabels.get( newValue );
                    }
                }

                // Nulls become empty strings so the confirmation view always receives text.
                if( previousValue == null )
                {
                    previousValue = "";
                }
                if( newValue == null )
                {
                    newValue = "";
                }

                changedPropertyValues.add( new PropertyValues( ci.getDisplayName(), previousValue, newValue ) );
            }
        }
        request.setAttribute( "changedPropertyValues", changedPropertyValues );
    }
}
