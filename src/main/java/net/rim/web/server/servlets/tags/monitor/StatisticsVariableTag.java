package net.rim.web.server.servlets.tags.monitor;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.monitor.AggregatorFactory;

/**
 * This element is a component of the Statistics Viewer. Child of
 * <statisticsTable></statisticsTable> container tag. cannot be used by itself.
 */
public class StatisticsVariableTag extends TagSupport {
    // Setup by JSP:
    private String name;

    /**
     * 2 is the default field. It is also restored after each use and whenever the field attribute
     * is not a number.
     */
    private int field = 2;

    private String operation;

    private String description;

    /**
     * Constructor.
     */
    public StatisticsVariableTag() {
    }

    /**
     * Implements doStart
     * 
     * @return SKIP_BODY
     */
    public int doStartTag() {
        return SKIP_BODY;
    }

    /**
     * Implements doEndTag.
     * 
     * @return EVAL_PAGE
     */
    public int doEndTag() throws JspException {
        StatisticsTableTag statisticsTableTag = (StatisticsTableTag) findAncestorWithClass(
                this, StatisticsTableTag.class);
        if (statisticsTableTag == null) {
            throw new JspException();
        }

        // With no operation given, the operation is derived from the field through
        // AggregatorFactory.typeName.
        if (operation == null)
            operation = AggregatorFactory.typeName(field);
        statisticsTableTag.getVariableDefinitions().add(
                new VariableInfo(name, field, operation, description));
        // All attributes are reset after each use, so a reused handler starts the next variable
        // from defaults.
        name = null;
        field = 2;
        description = null;
        operation = null;
        return EVAL_PAGE;
    }

    /**
     * Set name
     * 
     * @param name
     *            variable name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * get name
     * 
     * @return variable name
     */
    public String getName() {
        return name;
    }

    /**
     * get operation
     * 
     * @return operation
     */
    public String getOperation() {
        return operation;
    }

    /**
     * set operation of the object
     * 
     * @param operation
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * set description of the object
     * 
     * @param description
     *            description text
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * get description
     * 
     * @return description text
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param value
     */
    public void setField(String value) {
        try {
            // A null or non-numeric value, such as "abc", falls back to field 2 instead of
            // failing.
            field = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // fall back to the default field
            field = 2;
        }
    }

    public String getField() {
        // The field is stored as an int, but this accessor returns it as text, matching the String
        // setter.
        return Integer.toString(field);
    }

    /**
     * Holds one table row definition, copied from a variable tag when that tag ends.
     */
    public static class VariableInfo 
    {
        public String name;
        public int field;
        public String operation;
        public String description;
        public VariableInfo(String name, int field, String operation, String description)
        {
            this.name = name;
            this.field = field;
            this.operation = operation;
            this.description = description;
        }
        public String getName()
        {
            return name;
        }
    
        public boolean equals(Object o)
        {
            if (!(o instanceof VariableInfo))
                return false;
        
            VariableInfo theOther = (VariableInfo)o;
            // Equality compares name, field and operation, and ignores description. name and operation
            // must be non-null on this side.
            return name.equals(theOther.name) && field == theOther.field && operation.equals(theOther.operation);
        }
        public String getOperation()
        {
            return operation;
        }
        public String getDescription()
        {
            return description;
        }
    
        public int getField()
        {
            return field;
        }
    }
}
