package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag adds a set of interval definitions to the enclosing statistics
 * table tag.
 *
 */
public class StatisticsIntervalsTag extends TagSupport 
{
    
    /**
     * This must be set through the intervals attribute before the tag ends, because doEndTag reads
     * its length.
     */
    private IntervalInfo[] intervals; // intervals to add to the table.

    /**
     * Constructor.
     */
    public StatisticsIntervalsTag() {
    }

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
        final StatisticsTableTag statisticsTableTag = (StatisticsTableTag) findAncestorWithClass(this,
				                                					      StatisticsTableTag.class);
		if (statisticsTableTag == null)
		    throw new JspException();
		
		List definitions = statisticsTableTag.getIntervalDefinitions();
		int size = intervals.length; 
		// The intervals are appended in array order after any already defined, and become columns
		// in that order.
		for (int i = 0; i < size; i++)
		    definitions.add(intervals[i]);
		// Cleared after use, so a reused handler needs the attribute set again.
		intervals = null;
		
	    return EVAL_PAGE;
    }
    
    /**
     * Set the intervals parameter
     * @param intervals
     */
    public void setIntervals(IntervalInfo[] intervals) 
    {
        this.intervals = intervals;
    }
    
    /**
     * @return the intervals parameter
     */
    public IntervalInfo[] getIntervals ()
    {
        return intervals;
    }

    
}
