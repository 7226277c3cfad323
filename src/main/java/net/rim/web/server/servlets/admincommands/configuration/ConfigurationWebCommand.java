package net.rim.web.server.servlets.admincommands.configuration;

import java.util.Iterator;
import java.util.List;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ValueHistory;

/**
 * This class is a base class for any Configuration Command. It stores
 * a reference to the current configuration model in the session.
 */
public class ConfigurationWebCommand extends WebCommand
{
    /** The configuration Model Key. */
    public final static String CONFIG_MODEL_KEY = "configModel";
    /**
     * Session key naming the view that check, save and cancel return to.
     */
    public final static String CURRENT_CONFIG_VIEW_KEY = "current-config-view";

    /**
     * Default Constructor
     */
    public ConfigurationWebCommand()
    {
    }

    /**
     * Reverts the pending changes of every item on the active input form. Does nothing when no
     * form is in the session, and skips items that have no history.
     */
    public void cancelOperation()
    {
        //traverse active input form and cancel all changes to attributes
        List activeInputForm = (List)request.getSession().getAttribute( "active-input-form" );
        if( activeInputForm != null )
        {
            for( Iterator it = activeInputForm.iterator(); it.hasNext(); )
            {
                ConfigItem ci = (ConfigItem)it.next();
                ValueHistory history = ci.getValueHistory();
                if( history != null )
                {
                   history.cancel();
                }
            }
        }
    }

    /**
     * Falls back to the general configuration view when no view has been recorded in the session.
     */
    public void setViewToCurrent( CommandData data )
    {
        String currentView = (String)request.getSession().getAttribute( CURRENT_CONFIG_VIEW_KEY );
        if( currentView == null )
        {
            currentView = Views.GENERAL_CONFIGURATION_VIEW;
        }
        data.setName( currentView );
    }

    /**
     * The base implementation cancels pending changes, stores the current
     * configuration in the session as the model and forwards back to the
     * configuration view.
     */
    @Override
    public CommandData execute()
    {
        // Pending edits are discarded before the model is replaced, so edits from an abandoned
        // form never carry over.
        cancelOperation();

        CommandData retData = new CommandData();

        //get the Current Config Model for the session
        MDSConfiguration currentModel = (MDSConfiguration)
            request.getSession().getAttribute( "currentConfiguration" );

        // Without a current configuration, the previous model stays in the session.
        if( currentModel != null )
        {
            request.getSession().setAttribute( CONFIG_MODEL_KEY, currentModel );
        }

        retData.setName( Views.CONFIGURATION_VIEW );

        return retData;
    }
}
