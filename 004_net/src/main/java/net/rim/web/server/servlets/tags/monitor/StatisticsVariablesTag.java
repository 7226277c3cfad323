/*
 * Turns an array of StatisticsString entries into VariableInfo definitions and appends them to the
 * variable list of the nearest enclosing StatisticsTableTag. Each entry takes its operation name
 * from the operation attribute at the same index. When that attribute is absent, the name comes
 * from StatisticOperationFactory, based on the entry's field. Both attributes are cleared
 * afterwards.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.monitor.StatisticOperationFactory;
import net.rim.shared.service.monitor.StatisticsString;

public class StatisticsVariablesTag extends TagSupport {
    /**
     * Parallel to statisticsVariables: operation[i] applies to statisticsVariables[i].
     */
    private String[] operation;
    private StatisticsString[] statisticsVariables;


    public int doStartTag() throws JspException {
        return 0;
    }


    public int doEndTag() throws JspException {
        StatisticsTableTag statsTableTag = (StatisticsTableTag) findAncestorWithClass(this, tagClass == null ? (tagClass =
            classForName("net.rim.web.server.servlets.tags.monitor.StatisticsTableTag")) : tagClass);

        if (statsTableTag == null) {
            throw new JspException();
        }

        List statsVariables = statsTableTag.getVariableDefinitions();
        // The statisticsVariables attribute must be set before doEndTag.
        int statisticsVariablesLength = this.statisticsVariables.length;

        // If no operation names are explicitly specified, get operation names
        // based on default operations for the given fields.
        if (this.operation == null) {
            this.operation = new String[statisticsVariablesLength];
            for (int i = 0; i < statisticsVariablesLength; i++) {
                this.operation[i] = StatisticOperationFactory
                        .getOperationNameForField(statisticsVariables[i].getStatisticsField());
            }
        } else if (this.operation.length < statisticsVariablesLength) {
            // For example, three statistics with two operations fail here. Three statistics with
            // four operations are accepted, and the fourth operation is never read.
            throw new JspException("Not enough operations specified for given statistics");
        }

        for (int i = 0; i < statisticsVariablesLength; i++) {
            StatisticsString statString = statisticsVariables[i];
            // The entry's statistics name, field and display string become the VariableInfo's
            // name, field and description.
            StatisticsVariableTag$VariableInfo statsVarInfo = new StatisticsVariableTag$VariableInfo(statString
                    .getStatisticsName(), statString.getStatisticsField(), operation[i], statString.getDisplayString());
            statsVariables.add(statsVarInfo);
        }

        // Both must be cleared, because an operation array left over from this use would be used
        // on the next use instead of the default operations.
        this.statisticsVariables = null;
        this.operation = null;

        return 6;
    }


    public void setStatisticsVariables(StatisticsString[] statisticsVariables) {
        this.statisticsVariables = statisticsVariables;
    }


    public StatisticsString[] getStatisticsVariables() {
        return this.statisticsVariables;
    }


    public void setOperation(String[] operation) {
        this.operation = operation;
    }


    public String[] getOperation() {
        return this.operation;
    }

    static Class tagClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
