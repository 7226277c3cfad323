/*
 * Renders a command result as HTML lists. The result comes from the commandResult attribute or,
 * when that is unset, from the request-scoped "command-result" attribute. Option values are
 * written in green before data values in red, and any value that is a collection is flattened into
 * one list item per element. doStartTag never evaluates the body, and doEndTag removes the request
 * attribute and clears the result and title so that a reused tag instance starts empty.
 */
package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.ippp.command.CommandResult;

public class CommandResultDisplayTag extends TagSupport {
    
    /**
     * Request-scope key under which a CommandResult can be left for this tag to pick up when no
     * commandResult attribute is set. doEndTag removes the entry under this key.
     */
    public static final String ATTRIBUTE_KEY = "command-result";
    
    /**
     * Result to render. It stays null until it is set or looked up, and doEndTag resets it to
     * null.
     */
    private CommandResult commandResult = null;

    /**
     * Heading text written into a paragraph ahead of the lists, inserted into the output
     * unchanged.
     */
    private String title = null;
    
    private String view = null;
    
    public CommandResultDisplayTag() {
        super();
    }

    public void setCommandResult(CommandResult commandResult) {
        this.commandResult = commandResult;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setView(String view) {
        this.view = view;
    }
    
    public CommandResult getCommandResult() {
        return commandResult;
    }
    
    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        
        // The request attribute is consulted only when no result was set directly, so an
        // explicitly set commandResult always wins.
        if (commandResult == null) {
            commandResult = (CommandResult) pageContext.getAttribute(ATTRIBUTE_KEY, PageContext.REQUEST_SCOPE);
        }
        
        if (commandResult != null) {
            // When the result has neither data nor options, nothing is written, not even the
            // title.
            if (commandResult.hasAnyData() || commandResult.hasAnyOption()) {
                try {
                
                    out.write("<p>" + title + "</p><ul>");
                    if (commandResult.getOptionMap() != null) {
                        // Only the map values are shown and the keys are never written. The order
                        // of items follows the map's own iteration order.
                        for (Iterator optionsIterator = commandResult.getOptionMap().values().iterator(); optionsIterator.hasNext(); ) {
                            Object curval = optionsIterator.next();
                            // Each element of a Collection value gets its own item. For example, a
                            // value list [a, b] produces two green items.
                            if (curval instanceof Collection) {
                                for (Iterator valuesItr = ((Collection)curval).iterator(); valuesItr.hasNext(); ) {
                                    out.write("<li><font color=\"green\">" + valuesItr.next().toString() + "</font></li>");
                                }
                            } else {
                                out.write("<li><font color=\"green\">" + curval.toString() + "</font></li>");
                            }
                        }
                        out.write("</ul></p><br>");
                    }
                
                    if (commandResult.getDataMap() != null) {
                        // Data values are rendered the same way as options, but in red and after
                        // all options.
                        for (Iterator dataitr = commandResult.getDataMap().values().iterator(); dataitr.hasNext(); ) {
                            Object curval = dataitr.next();
                            if (curval instanceof Collection) {
                                for (Iterator valuesItr = ((Collection)curval).iterator(); valuesItr.hasNext(); ) {
                                    out.write("<li><font color=\"red\">" + valuesItr.next().toString() + "</font></li>");
                                }
                            } else {
                                out.write("<li><font color=\"red\">" + curval.toString() + "</font></li>");
                            }
                        }
                        out.write("</ul></p>");
                    }
                } catch(IOException e) {
                    // Only the IOException's message is carried into the JspException.
                    throw new JspException(e.getMessage());
                }
            }
        }
        
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException {
        
        // Removing the request attribute stops a later tag in the same request from showing this
        // result again. The view field is not reset here.
        pageContext.removeAttribute(ATTRIBUTE_KEY, PageContext.REQUEST_SCOPE);
        commandResult = null;
        title = null;
        
        return SKIP_BODY;
    }
}
