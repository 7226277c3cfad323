package net.rim.web.server.servlets.tags.monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This is a root container tag for adding statistical data rows.
 * 
 */

public class StatisticsTableTag extends BodyTagSupport {
    // collection of intervals
    private List intervalDefinitions;

    // collection of variables
    private List variableDefinitions;

    // keys under which the collections are put into the page context.
    public static String INTERVAL_NAMES_KEY = "intervalNames";

    public static String VARIABLE_NAMES_KEY = "variableNames";

    /**
     * Constructor.
     */
    public StatisticsTableTag() {
        // Each list is created once per handler and never replaced. It is only cleared, so the
        // objects stored in the page context stay the ones nested tags fill.
        intervalDefinitions = new ArrayList();
        variableDefinitions = new ArrayList();
    }

    /**
     * Implements doStartTag.
     * 
     * @return EVAL_BODY_BUFFERED
     */
    public int doStartTag() {
        // put attributes into the page context
        // Note that we do this before the interval and variable tags are
        // processed.
        pageContext.setAttribute(INTERVAL_NAMES_KEY, intervalDefinitions);
        // The same list objects are stored, so entries that nested tags add later show through
        // these attributes.
        pageContext.setAttribute(VARIABLE_NAMES_KEY, variableDefinitions);
        // The body is buffered so it is held until doAfterBody copies it to the enclosing writer.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Writes the buffered body out to the enclosing writer.
     * 
     * @return SKIP_BODY
     */
    public int doAfterBody() {
        try {
            // Returning SKIP_BODY below means this copy happens exactly once per use.
            getBodyContent().writeOut(getPreviousOut());
        } catch (IOException e) {
            // Do nothing
        }

        return SKIP_BODY;
    }

    /**
     * Implements doEndTag.
     * 
     * @return EVAL_PAGE
     */
    public int doEndTag() {
        // Empty the definitions
        intervalDefinitions.clear();
        // Clearing at the end lets the next table start with no intervals or variables. The
        // page-context attributes then point to empty lists.
        variableDefinitions.clear();
        return EVAL_PAGE;
    }

    /**
     * Release all resources.
     */
    public void release() {
    }

    /**
     * @return List of interval definitions. The list objects are of type
     *         {@link IntervalInfo}
     */
    public List getIntervalDefinitions() {
        return intervalDefinitions;
    }

    /**
     * @return List of variable definitions. The list objects are of type
     *         {@link StatisticsVariableTag.VariableInfo}
     */
    public List getVariableDefinitions() {
        return variableDefinitions;
    }
}
