package net.rim.web.server.servlets.tags.monitor;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.monitor.StatisticOperationFactory;

/**
 * Tag for reporting a single column of data in a statistics page.
 */
public class StatisticsVariableTag extends TagSupport {

  /**
   * Contains information about a variable
   */
  public static class VariableInfo {
    public String name_;

    public int field_;

    public String operation_;

    public String description_;

    /**
     * @param name The statistic name
     * @param field The statistic field
     * @param operation The operation to be performed
     * @param description The column header display string
     */
    public VariableInfo(String name, int field, String operation, String description) {
      name_ = name;
      field_ = field;
      operation_ = operation;
      description_ = description;
    }

    public String getName() {
      return name_;
    }

    public boolean equals(Object o) {
      if (o instanceof VariableInfo) {
        VariableInfo info = (VariableInfo) o;
        // Description is ignored, so two columns differing only in header text are equal. Calling
        // this on an instance whose name_ or operation_ is null throws NullPointerException.
        return (name_.equals(info.name_)) && (field_ == info.field_) && (operation_.equals(info.operation_));
      }
      return false;
    }

    /**
     * @return Returns the operation.
     */
    public String getOperation() {
      return operation_;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
      return description_;
    }

    /**
     * @return Returns the field.
     */
    public int getField() {
      return field_;
    }
  }

  private String name_;

  /**
   * Default field 2 is repeated in doEndTag and setField; keep all three in step.
   */
  private int field_ = 2;

  private String description_;

  private String operation_;

  /**
   * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
   */
  public int doStartTag() throws JspException {
    // The body is ignored. All work is done in doEndTag, once every attribute has been set.
    return Tag.SKIP_BODY;
  }

  /**
   * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
   */
  public int doEndTag() throws JspException {
    // This tag must be nested inside a StatisticsTableTag, which collects the column definitions.
    // Otherwise the page fails with a bare JspException.
    StatisticsTableTag ancestor = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
    if (ancestor == null) {
      throw new JspException();
    }
    if (operation_ == null) {
      // With no operation attribute, the default operation for the field is used. This happens
      // here because the field attribute may be set after the operation.
      operation_ = StatisticOperationFactory.getOperationNameForField(field_);
    }
    ancestor.getVariableDefinitions().add(new VariableInfo(name_, field_, operation_, description_));

    // must reset the state of the tag manually since the tag could be reused.
    name_ = null;
    field_ = 2;
    description_ = null;
    operation_ = null;
    return Tag.EVAL_PAGE;
  }

  /**
   * @param name The name of the statistic
   */
  public void setName(String name) {
    name_ = name;
  }

  public String getName() {
    return name_;
  }

  public String getOperation() {
    return operation_;
  }

  /**
   * @param operation The name of the operation to apply to the statistic.
   */
  public void setOperation(String operation) {
    operation_ = operation;
  }

  /**
   * @param description The display name of column in the output table.
   */
  public void setDescription(String description) {
    description_ = description;
  }

  public String getDescription() {
    return description_;
  }

  /**
   * @param value The statistic field to report.
   */
  public void setField(String value) {
    try {
      field_ = Integer.parseInt(value);
    } catch (NumberFormatException nfe) {
      // An unparsable or null value falls back to the default field 2 rather than failing the
      // page.
      field_ = 2;
    }
  }

  /**
   * @return String representation of the field.
   */
  public String getField() {
    // Returns a String to pair with the String setter used for the JSP attribute.
    return Integer.toString(field_);
  }

}
