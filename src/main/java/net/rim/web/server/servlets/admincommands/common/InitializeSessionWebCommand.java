package net.rim.web.server.servlets.admincommands.common;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.WebCommand;

/**
 * The command that initializes a new session. It populates the session context
 * with required variables such as the current MDSConfiguration and configurations.
 */
public class InitializeSessionWebCommand extends WebCommand
{
    public InitializeSessionWebCommand()
    {
    }

    /**
     * Executes the Command. Runs the change server command and, if an original path
     * was requested and no values were reported, forwards the request to that path.
     */
    @Override
    public CommandData execute() throws CommandException
    {
        ChangeServerWebCommand cswc = new ChangeServerWebCommand();
        // The inner command shares this request and response because it fills the session that
        // later commands read.
        cswc.initialize( servletContext, request, response );
        CommandData cmdData = cswc.execute();

        String origPath = (String)request.getAttribute( "originalPath" );
        // The session is marked initialized even when the change server step reported an error.
        request.getSession().setAttribute( "initialized", "true" );

        // Forwarding happens only when the change server step added no values, so its error
        // message still reaches the home view.
        if( origPath != null && cmdData.getValues() == null )
        {
            try
            {
                servletContext.getRequestDispatcher( origPath ).forward( request, response );
                //the forward already produced the response, so clear the view
                cmdData.setName( null );
            }
            catch( Exception e )
            {
                // Any failure of the forward is wrapped in a CommandException.
                throw new CommandException( e );
            }
        }
        return cmdData;
    }
}
