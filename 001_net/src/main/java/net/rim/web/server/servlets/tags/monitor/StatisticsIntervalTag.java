package net.rim.web.server.servlets.tags.monitor;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * StatisticsIntervalTag defines an interval that can be used to complete 
 * an analysis by StatisticsTableTag.  Time intervals are specified by a
 * length (an hour by default), an optional reference time and a direction.
 * 
 * If the name is not specified, a default name is determined based on the
 * time interval.
 */
public class StatisticsIntervalTag extends TagSupport {

    /**
     * One hour.
     */
    private static final long defaultLengthInMillis = 60 * 60 * 1000;
    
	private String name;
    
    private long lengthInMillis;
        
    private Date referenceDateTime;
    
    private boolean isForwardDirection;

    public StatisticsIntervalTag() {
    	name = null;
    	referenceDateTime = null;
    	isForwardDirection = false;
    	lengthInMillis = defaultLengthInMillis;
    }
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException
    {        
        StatisticsTableTag ancestorTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
        if (ancestorTag == null) {
            throw new JspException();
        }
        
        // IntervalInfo fixes its default name at construction, from these attribute values.
        IntervalInfo intervalInfo = new IntervalInfo(name, referenceDateTime, lengthInMillis, isForwardDirection);

        // The order of interval tags sets the order of columns in the table.
        ancestorTag.getIntervalDefinitions().add(intervalInfo);        
                
        // Reset all state information
        referenceDateTime = null;
        // Restores the constructor defaults so a reused handler starts with no name, no reference
        // time, backward direction and a length of one hour.
        isForwardDirection = false;
        lengthInMillis = defaultLengthInMillis;
        name = null;

        return EVAL_PAGE;
    }

    
    public void setLengthInMillis(long lengthInMillis) {
    	this.lengthInMillis = lengthInMillis;
    }

    public long getLengthInMillis() {
    	return this.lengthInMillis;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
    
    public boolean getIsForwardDirection() {
        return isForwardDirection;
    }

    public void setIsForwardDirection(boolean isForwardDirection) {
        this.isForwardDirection = isForwardDirection;
    }

    public Date getReferenceDateTime() {
        return referenceDateTime;
    }

    public void setReferenceDateTime(Date referenceDateTime) {
        this.referenceDateTime = referenceDateTime;
    }
}
