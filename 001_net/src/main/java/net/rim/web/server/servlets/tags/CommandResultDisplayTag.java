/*
 * Writes a titled HTML list of a PushCancelResult's entries: succeeded entries in green, then
 * failed entries in red. The result comes from the tag attribute, or else from a request attribute
 * looked up at start. doEndTag then removes that request attribute and clears the stored result
 * and title. As a result, a later tag in the same request, or a reused handler, finds no stale
 * result.
 */
package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.ippp.server.push.command.result.PushCancelResult;

/**
 * Tag that writes the succeeded entries of a command
 * result in green and the failed entries in red. The
 * result is taken from the "command-result" request
 * attribute when none has been set on the tag.
 */

public class CommandResultDisplayTag extends TagSupport{
  private PushCancelResult commandResult = null;
  private String title = null;
  private String view = null;
  /**
   * Request-scope key under which a result can be handed to this tag; it is removed once the tag
   * ends.
   */
  public final static String COMMAND_RESULT_ATTRIBUTE = "command-result";

  public CommandResultDisplayTag(){}

  public void setCommandResult(PushCancelResult commandResult){
    this.commandResult = commandResult;
  }

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return this.title;
  }

  public void setView(String view){
    this.view = view;
  }

  public PushCancelResult getCommandResult(){
    return this.commandResult;
  }

  public int doStartTag() throws JspException{
    JspWriter out = pageContext.getOut();
    // The lookup runs only when no result was set on the tag. The found value is kept in the field
    // until doEndTag clears it.
    if( this.commandResult == null )
      this.commandResult = (PushCancelResult)pageContext.getAttribute( this.COMMAND_RESULT_ATTRIBUTE, PageContext.REQUEST_SCOPE );
    try{
      // Nothing at all is written unless the result reports at least one succeeded or failed
      // entry.
      if( this.commandResult != null &&
          ( this.commandResult.hasSucceeded() || this.commandResult.hasFailed() )){
        out.write( "<p>" + title + "</p><ul>" );
        if( this.commandResult.getSucceeded() != null ){
          // loop through the values of the succeeded map
          Iterator pinLists = this.commandResult.getSucceeded().values().iterator();
          while( pinLists.hasNext() ){
            // Each map value is either a Collection, whose elements each become one list item, or
            // a single object that becomes one item; the text comes from toString.
            Object pinObj = pinLists.next();
            // display each succeeded entry
            if( pinObj instanceof Collection ){
              Iterator pins = ((Collection)pinObj).iterator();
              while( pins.hasNext() )
                out.write( "<li><font color=\"green\">" +
                           pins.next().toString() + "</font></li>" );
            } else
              out.write( "<li><font color=\"green\">" + pinObj.toString() +
                         "</font></li>" );
          }
          out.write("</ul></p><br>");
        }
        if( this.commandResult.getFailed() != null ){
          Iterator pinLists = this.commandResult.getFailed().values().iterator();
          while( pinLists.hasNext() ){
            Object pinObj = pinLists.next();
            // display each failed entry
            if( pinObj instanceof Collection ){
              Iterator pins = ((Collection)pinObj).iterator();
              while( pins.hasNext() )
                out.write( "<li><font color=\"red\">" +
                           pins.next().toString() + "</font></li>" );
            } else
              out.write( "<li><font color=\"red\">" + pinObj.toString() +
                         "</font></li>" );
          }
          out.write("</ul></p>");
        }
      }
    }
    catch(IOException ioe){
      // Only the message of the I/O failure is carried into the JspException.
      throw new JspException(ioe.getMessage());
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException{
    // Clearing here means the same result is shown only once per request.
    pageContext.removeAttribute( this.COMMAND_RESULT_ATTRIBUTE, PageContext.REQUEST_SCOPE);
    this.commandResult = null;
    this.title = null;
    return SKIP_BODY;
  }

}
