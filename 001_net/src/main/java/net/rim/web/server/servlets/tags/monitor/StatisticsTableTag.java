/*
 * Holds the interval and variable definition lists that nested tags append to and the layout tag
 * reads. doStartTag also publishes both lists as page attributes. The body is buffered and copied
 * once to the enclosing writer. Both lists are cleared in doEndTag so a reused instance starts
 * empty.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Establishes the declarations for a statistics chart.  Relies on the nested
 * interval and variable tags to lay out the definitions for the chart.
 */
public class StatisticsTableTag extends BodyTagSupport
{
    private List intervalDefinitions;
    
    private List variableDefinitions;

    public static String intervalNamesAttribute = "intervalNames";

    public static String variableNamesAttribute = "variableNames";

    public StatisticsTableTag()
    {
        intervalDefinitions = new ArrayList();
        variableDefinitions = new ArrayList();
    }

    public int doStartTag() throws JspException
    {
        // The page attributes refer to the same list objects, so additions made by nested tags are
        // visible through them.
        pageContext.setAttribute(intervalNamesAttribute, intervalDefinitions);
        pageContext.setAttribute(variableNamesAttribute, variableDefinitions);
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException
    {        
        try
        {
            BodyContent bodyContent = getBodyContent();
            // Returning SKIP_BODY below means the body is evaluated only once, and this single
            // copy is all of its output.
            bodyContent.writeOut(getPreviousOut());
        }
        catch (IOException e)
        {
        }

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        // Clearing also empties the lists seen through the page attributes, since they are the
        // same objects.
        intervalDefinitions.clear();
        variableDefinitions.clear();
        return EVAL_PAGE;
    }

    public void release()
    {
    }

    public List getIntervalDefinitions()
    {
        return intervalDefinitions;
    }

    public List getVariableDefinitions()
    {
        return variableDefinitions;
    }

}
