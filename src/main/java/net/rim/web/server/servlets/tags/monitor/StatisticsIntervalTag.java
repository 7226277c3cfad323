package net.rim.web.server.servlets.tags.monitor;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag adds an interval definition to the enclosing statistics table tag.
 */
public class StatisticsIntervalTag extends TagSupport 
{
    /**
     * The default length is one hour, 3,600,000 ms.
     */
    final static private long DEFAULT_LENGTH_MILLIS = 1000*60*60; // Default is one hour
    
    // Private fields
    private Date referenceDateTime = null;
    /**
     * With no attributes, the interval ends now (no reference date), runs backward and is one hour
     * long.
     */
    private boolean isForwardDirection = false;
    private long lengthInMillis = DEFAULT_LENGTH_MILLIS;
    private String name = null;
    
    /**
     * Implements doStartTag.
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
	public int doEndTag() throws JspException
	{
	    // The interval is added to the nearest statistics table tag at any depth. Without one the
	    // tag fails.
	    StatisticsTableTag table = (StatisticsTableTag)findAncestorWithClass(this, 
																	         StatisticsTableTag.class);
	    if (table == null)
	        throw new JspException();
	        
	    // Each use appends one interval, so the order of these tags on the page sets the column
	    // order.
	    IntervalInfo interval = new IntervalInfo(name, referenceDateTime, lengthInMillis, 
	                                             isForwardDirection);
	    table.getIntervalDefinitions().add(interval);
	    
	    // Attributes return to their defaults after each use, so a reused handler does not carry
	    // the last interval's settings into a tag that omits them.
	    referenceDateTime = null;
	    isForwardDirection = false;
		lengthInMillis = DEFAULT_LENGTH_MILLIS;
		name = null;
	    
	    return EVAL_PAGE;
	}
	
	/**
     * Set the length of the interval in milliseconds
     * @param lengthInMillis
     */
    public void setLengthInMillis(long lengthInMillis)
    {
        this.lengthInMillis = lengthInMillis;
    }
    
    /**
     * @return The length of the interval in milliseconds
     */
    public long getLengthInMillis()
    {
        return lengthInMillis;
    }
    															 
    /**
     * Set the name of the interval.
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @return The name of the interval.
     */
    public String getName()
    {
        return name;
    }
    
	/**
	 * @return The direction of the interval in time
	 */
	public boolean getIsForwardDirection() {
	    return isForwardDirection;
	}
	
    /**
     * Set the direction of the interval in time
     * @param isForwardDirection True if the interval goes forward from the
     *                           reference date and time
     */
	public void setIsForwardDirection(boolean isForwardDirection) {
	     this.isForwardDirection = isForwardDirection;
	}
	
	/**
	 * @return The reference date for the interval
	 */
    public Date getReferenceDateTime ()
    {
        return referenceDateTime;
    }
    
    /**
     * Set the reference date for the interval
     * @param referenceDateTime
     */
    public void setReferenceDateTime (Date referenceDateTime)
    {
        this.referenceDateTime = referenceDateTime;
    }
    
}
