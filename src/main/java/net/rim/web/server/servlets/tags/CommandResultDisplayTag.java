package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.command.CommandData;

public class CommandResultDisplayTag extends TagSupport {
    private CommandData commandResult = null;
    private String title = null;
    private String view = null;

    /** Reserved for the sole purpose of displaying the result of a command send. */
    public static final String COMMAND_RESULT_KEY = "command-result";

    public CommandResultDisplayTag() {}

    /**
     * Mutator method for the command result
     * @param result The result of a command send
     */
    public void setCommandResult( CommandData result ) {
        commandResult = result;
    }

    /**
     * Mutator method for the title of the error message list
     * @param newTitle The newTitle String
     */
    public void setTitle( String newTitle ) {
        title = newTitle;
    }

    public String getTitle() {
        return ( title );
    }

    /**
     * Mutator method for the view attribute of this tag
     * @param newView The new view String
     */
    public void setView( String newView ) {
        view = newView;
    }

    public CommandData getCommandResult() {
        return commandResult;
    }

    /**
     * In this implementation, the doStartTag() method does the majority of the work for the display of
     * the command result. The basic purpose is to make it possible to iterate over a set of properties
     * and get them converted to string representations.
     */
    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        
        // If no command result was set, look for one in the request scope
        if ( commandResult == null )
            commandResult = (CommandData)pageContext.getAttribute( COMMAND_RESULT_KEY, PageContext.REQUEST_SCOPE );

        // Nothing is written, not even the title, when there is no result or it has neither values
        // nor extras.
        if ( commandResult == null || !(commandResult.hasValues() || commandResult.hasExtras()) ) {
            return ( SKIP_BODY );
        }

        // A null title is written as the text "null".
        try{
            // Title above the list
            out.write( "<p>" + title + "</p><ul>" );

            // First display any of the extra values
            if ( commandResult.getExtras() != null ) {
                // Extras are written in green and values in red. A Collection entry is expanded
                // into one list item per element.
                Iterator extras = commandResult.getExtras().values().iterator();
                while( extras.hasNext() ) {
                    Object result = extras.next();
                    if ( result instanceof Collection ) {
                        Iterator results = ((Collection)result).iterator();
                        while ( results.hasNext() )
                            out.write( "<li><font color=\"green\">" + results.next().toString() + "</font></li>" );
                    }
                    else
                        out.write( "<li><font color=\"green\">" + result.toString() + "</font></li>" );
                }
                out.write( "</ul></p><br>" ); // end this block
            }

            // Display values one by one as well
            if ( commandResult.getValues() != null ) {
                Iterator values = commandResult.getValues().values().iterator();
                while ( values.hasNext() ) {
                    Object result = values.next();
                    if ( result instanceof Collection ) {
                        Iterator results = ((Collection)result).iterator();
                        while ( results.hasNext() )
                            out.write( "<li><font color=\"red\">" + results.next().toString() + "</font></li>" );
                    }
                    else
                        out.write( "<li><font color=\"red\">" + result.toString() + "</font></li>" );
                }
                out.write( "</ul></p>" );
            }
        }
        catch ( IOException e ) { 
            // Only the message is carried over; doStartTag may throw only JspException.
            throw new JspException( e.getMessage() ); 
        }

        // The body is never evaluated; all output comes from the code above.
        return ( SKIP_BODY );  // Ignore any tag body
    }

    /**
     * When the end tag is encountered, we want to cleanup anything in the request scope that we didn't create.
     *
     * @return SKIP_BODY, we don't expect body content
     */
    public int doEndTag(){
        // Removes the request-scope result even when it was given through the setter, so a later
        // tag in the same request finds nothing.
        pageContext.removeAttribute( COMMAND_RESULT_KEY, PageContext.REQUEST_SCOPE );
        // Clearing these makes a reused handler look in the request again. The title must be set
        // again.
        commandResult = null;
        title = null;
        return ( SKIP_BODY );
    }

}
