package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.shared.command.CommandData;

/**
 * This class overrides the default implementation to return the LoggingConfiguration view.
 */
public class ConfigureLoggingSettingsWebCommand extends ConfigurationWebCommand
{
    @Override
    public CommandData execute()
    {
        CommandData cmdData = super.execute();
        // Recording this view makes later check, save and cancel commands come back to logging via
        // setViewToCurrent.
        request.getSession().setAttribute( CURRENT_CONFIG_VIEW_KEY,
            Views.LOGGING_CONFIGURATION_VIEW );
        //just overwrite the view of the superclass
        cmdData.setName( Views.LOGGING_CONFIGURATION_VIEW );
        return cmdData;
    }
}
