/*
 * Appends a whole array of prepared IntervalInfo objects, given through setIntervals, to the
 * interval list of the nearest enclosing StatisticsTableTag when the tag closes. The array is then
 * cleared.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class StatisticsIntervalsTag extends TagSupport {
    private IntervalInfo[] intervals;


    public int doStartTag() throws JspException {
        return 0;
    }


    public int doEndTag() throws JspException {
        StatisticsTableTag statsTableTag = (StatisticsTableTag) findAncestorWithClass(this, tagClass == null ? (tagClass =
            classForName("net.rim.web.server.servlets.tags.monitor.StatisticsTableTag")) : tagClass);

        if (statsTableTag == null) {
            throw new JspException();
        }

        List intervalDefinitions = statsTableTag.getIntervalDefinitions();
        // The intervals attribute must be set before doEndTag. Entries are appended in array
        // order, after any intervals the table already holds.
        int intervalsLength = this.intervals.length;

        for (int i = 0; i < intervalsLength; i++) {
            intervalDefinitions.add(this.intervals[i]);
        }

        // Cleared so that a reused tag instance does not add the same intervals again.
        this.intervals = null;

        return 6;
    }


    public void setIntervals(IntervalInfo[] interval) {
        this.intervals = interval;
    }


    public IntervalInfo[] getIntervals() {
        return this.intervals;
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
