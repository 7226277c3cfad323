package net.rim.web.server.servlets.tags.monitor;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.ippp.monitor.StatisticOperations;

/**
 * StatisticsVariableTag defines a statistics variable that can be used with
 * a statistics analysis.  Variables are keyed by name, field and operation. 
 * The default operation to apply is the one matching its field.  The
 * description is not part of the identity of a variable for statistics
 * analysis purposes.
 */
public class StatisticsVariableTag extends TagSupport {

    private String name;
    
    /**
     * Field 2 is used whenever no field is given or the given one fails to parse.
     */
    private int field = 2;
    
    private String operation;
    
    private String description;
    
    public StatisticsVariableTag() {
    }
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        StatisticsTableTag ancestorTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
        if (ancestorTag == null) {
            throw new JspException();
        }

        // Without an explicit operation, the operation is derived from the field.
        if (operation == null) {
        	operation = StatisticOperations.getKindName(field);
        }
        // Definitions are appended in tag order, which sets the row order of the table.
        ancestorTag.getVariableDefinitions().add(new VariableInfo(name, field, operation, description));
        // Reset to defaults so a reused handler instance starts clean.
        name = null;    	
        field = 2;
        description = null;
        operation = null;

        return EVAL_PAGE;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getOperation() {
        return operation;
    }
    
    public void setOperation(String operation) {
        this.operation = operation;
    }
    
    /**
     * Sets the description shown for the variable.
     * @param description The description of the variable
     */
    public void setDescription(String description) {
    	this.description = description;
    }
    
    public String getDescription() {
    	return this.description;
    }
    
    /**
     * Non-numeric text falls back to field 2 instead of failing the page.
     */
    public void setField(String field) {
    	try {
    		this.field = Integer.parseInt(field);
    	} catch (NumberFormatException e) {
    		// Not a number...so use the default
    		this.field = 2;
    	}
    }
    
    /**
     * Gets a particular aspect associated with a variable in the form of a
     * string.  A field is used for indicating which fact about a monitored
     * variable is under analysis.
     * 
     * @return The field associated with this tag.
     */
    public String getField() {
    	// Returns the string form, matching the String setter.
    	return Integer.toString(this.field);
    }
    
    /**
     * Defines a statistics variable to be included in an analysis.
     */
    public static class VariableInfo {
    	public String name;    	
        public int field;
    	public String operation;	
    	public String description;
    	public VariableInfo(String name, int field, String operation, String description){
    		this.name = name;
  			this.field = field;
    		this.operation = operation;
    		this.description = description;
    	}
    	
    	public String getName() {
    	    return name;
    	}
    	
    	/**
    	 * Identity is name, field and operation; description is excluded. Requires a non-null name
    	 * and operation on this instance.
    	 */
    	public boolean equals(Object o) {
    	    boolean result = false;
    	    if (o instanceof VariableInfo) {
    	        VariableInfo that = (VariableInfo) o;
    	        result = (name.equals(that.name) && field == that.field && operation.equals(that.operation));
    	    }
    	    return result;
    	}
    	
    	public String getOperation() {
    		return operation;
    	}
    	
    	public String getDescription() {
    		return description;
    	}
    	
    	public int getField() {
    	    return field;
    	}
    }

}
