package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.monitor.StatisticOperationFactory;
import net.rim.shared.service.monitor.StatisticsString;

/**
 * Tag for reporting multiple columns of data in a statistics page.
 */
public class StatisticsVariablesTag extends TagSupport {

  private StatisticsString[] statisticsVariables_;

  private String[] operations_;

  /**
   * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
   */
  public int doStartTag() throws JspException {
    return Tag.SKIP_BODY;
  }

  /**
   * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
   */
  public int doEndTag() throws JspException {
    // This tag must be nested inside a StatisticsTableTag; otherwise the page fails.
    StatisticsTableTag ancestor = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
    if (ancestor == null) {
      throw new JspException();
    }

    // add variables to table.
    List variableDefinitions = ancestor.getVariableDefinitions();

    StatisticsString statisticsString;
    // The statisticsVariables attribute is required; a null array throws NullPointerException
    // here.
    int numberVariables = statisticsVariables_.length;
    // if no operations are defined then use the default operation for each column.

    if (operations_ == null) {
      // Builds one default operation per statistic, matched by index. It is cleared in the reset
      // below, so a reused tag recomputes the defaults.
      operations_ = new String[numberVariables];
      for (int i = 0; i < numberVariables; ++i) {
        operations_[i] = StatisticOperationFactory.getOperationNameForField(statisticsVariables_[i]
            .getStatisticsField());
      }
    } else if (operations_.length < numberVariables) {
      // Extra operations are allowed and ignored. For example, 3 statistics with 4 operations use
      // the first 3, while 3 statistics with 2 operations fail here.
      throw new JspException("Not enough operations specified for given statistics");
    }
    for (int i = 0; i < numberVariables; ++i) {
      statisticsString = statisticsVariables_[i];
      // Columns are appended in array order, after any added earlier in the same table.
      variableDefinitions.add(new StatisticsVariableTag.VariableInfo(statisticsString.getStatisticsName(),
          statisticsString.getStatisticsField(), operations_[i], statisticsString.getDisplayString()));
    }

    // must reset the state of the tag manually since the tag could be reused.
    statisticsVariables_ = null;
    operations_ = null;
    return Tag.EVAL_PAGE;
  }

  /**
   * @param ssArray the array of statistic strings to display.
   */
  public void setStatisticsVariables(StatisticsString[] ssArray) {
    statisticsVariables_ = ssArray;
  }

  public StatisticsString[] getStatisticsVariables() {
    return statisticsVariables_;
  }

  /**
   * @param operations The name of the operations(s) to apply to the statistics, mapped to the statistics by array
   *          index. The operations array must be at least as long as the statistics array.
   */
  public void setOperation(String[] operations) {
    operations_ = operations;
  }

  public String[] getOperation() {
    return operations_;
  }

}
