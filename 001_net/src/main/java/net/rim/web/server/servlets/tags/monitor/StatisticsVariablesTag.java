/*
 * Appends one VariableInfo per StatisticsString in the given array to the enclosing table's
 * variable list, pairing element i with operations[i]. When no operations are given, each one is
 * derived from the statistic's field through StatisticOperations.getKindName. A shorter operations
 * array raises JspException before anything is added. Both arrays are cleared after use.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.ippp.monitor.StatisticOperations;
import net.rim.shared.service.monitor.StatisticsString;

/**
 * Streamlined tag for specifying variables for analysis.
 */
public class StatisticsVariablesTag extends TagSupport {

    private StatisticsString[] statisticsVariables;

    private String[] operations;
    
    public StatisticsVariablesTag() {
    }
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException {
        StatisticsTableTag ancestorTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
        if (ancestorTag == null) {
            throw new JspException();
        }
        List definitions = ancestorTag.getVariableDefinitions();
        
        // statisticsVariables must be set before this tag ends; a null array makes this line throw
        // NullPointerException.
        int len = statisticsVariables.length;
        
        // Work out operations if not specified
        if (operations == null) {
            operations = new String[len];
            for (int idx = 0; idx < len; idx++) {
                operations[idx] = StatisticOperations.getKindName(statisticsVariables[idx].getStatisticsField());
            }
        } else if (operations.length < len) {
            // Extra operations are ignored. For example, 3 statistics with 4 operations use the
            // first three, while 3 statistics with 2 operations throw here.
            throw new JspException("Not enough operations specified for given statistics");
        }
        
        for (int idx = 0; idx < len; idx++) {
            StatisticsString statistic = statisticsVariables[idx];
            // The statistic's display string becomes the row description shown by the layout tag.
            definitions.add(new StatisticsVariableTag.VariableInfo(statistic.getStatisticsName(), statistic.getStatisticsField(), operations[idx], statistic.getDisplayString()));
        }
        statisticsVariables = null;
        // Clearing matters for derived operations too: a reused instance would otherwise pair a
        // stale array with the next statistics array.
        operations = null;
        return EVAL_PAGE;
    }
    
    public void setStatisticsVariables(StatisticsString[] statistics) {
        this.statisticsVariables = statistics;
    }
    
    public StatisticsString[] getStatisticsVariables() {
        return this.statisticsVariables;
    }
    
    /**
     * The attribute is named operation, but it takes an array with one operation per statistic.
     */
    public void setOperation(String[] operations) {
        this.operations = operations;
    }

    public String[] getOperation() {
        return this.operations;
    }
}
