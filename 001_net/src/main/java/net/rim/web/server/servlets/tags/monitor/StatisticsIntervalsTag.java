package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Allows a set of intervals to be passed in at once.  The intervals are
 * appended to those already specified.
 */
public class StatisticsIntervalsTag extends TagSupport {

	/**
	 * The array of interval descriptors.
	 */
    private IntervalInfo[] intervals;

    public StatisticsIntervalsTag() {
    }
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    /**
     * Append the intervals to the tag specification.
     */
    public int doEndTag() throws JspException
    {        
        StatisticsTableTag ancestorTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
        if (ancestorTag == null) {
            throw new JspException();
        }
        List existingIntervals = ancestorTag.getIntervalDefinitions();
        int startIdx = 0;
        // intervals must be set before the tag ends. They are appended in array order after any
        // existing intervals and become further columns.
        int len = intervals.length;
        while (startIdx < len) {
            existingIntervals.add(intervals[startIdx]);
            startIdx++;
        }
        // Cleared so that a reused handler needs the attribute to be set again.
        intervals = null;       
        return EVAL_PAGE;
    }

    /**
     * Set the array of interval specifications
     * @param intervals The intervals to add to the table
     */
    public void setIntervals(IntervalInfo[] intervals) {
        this.intervals = intervals;
    }

    /**
     * Gets the array of intervals for this tag.
     * @return The intervals associated with this tag
     */
    public IntervalInfo[] getIntervals() {
        return this.intervals;
    }
}
