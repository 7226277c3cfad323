/*
 * Collects the attributes of one statistics interval and, when the tag closes, packages them into
 * an IntervalInfo that is added to the interval list of the nearest enclosing StatisticsTableTag.
 * The container calls the setters before doEndTag. doEndTag then resets every field, so a reused
 * tag instance starts from the defaults.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class StatisticsIntervalTag extends TagSupport {
    private static final long DEFAULT_LENGTH_IN_MILLIS = 3600000L;
    private Date referenceDateTime = null;
    private boolean isForwardDirection = false;
    /**
     * Starts at one hour, the same value as DEFAULT_LENGTH_IN_MILLIS, for when no length attribute
     * is given.
     */
    private long lengthInMillis = 3600000L;
    private String name = null;


    /**
     * Returns 0, SKIP_BODY, so any body content is ignored.
     */
    public int doStartTag() throws JspException {
        return 0;
    }


    public int doEndTag() throws JspException {
        // The class of the enclosing table tag is resolved once and then cached in tagClass.
        StatisticsTableTag statsTableTag = (StatisticsTableTag) findAncestorWithClass(this, tagClass == null ? (tagClass =
            classForName("net.rim.web.server.servlets.tags.monitor.StatisticsTableTag")) : tagClass);

        // Without an enclosing StatisticsTableTag there is no list to add the interval to, so the
        // tag fails.
        if (statsTableTag == null) {
            throw new JspException();
        }

        IntervalInfo intervalInfo = new IntervalInfo(this.name, this.referenceDateTime, this.lengthInMillis, this.isForwardDirection);
        statsTableTag.getIntervalDefinitions().add(intervalInfo);

        // Restores the defaults so that values from this use do not leak into the next use of the
        // same instance.
        this.referenceDateTime = null;
        this.isForwardDirection = false;
        this.lengthInMillis = 3600000L;
        this.name = null;

        // Returns 6, EVAL_PAGE, so the rest of the page is still processed.
        return 6;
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
        return this.isForwardDirection;
    }


    public void setIsForwardDirection(boolean isForwardDirection) {
        this.isForwardDirection = isForwardDirection;
    }


    public Date getReferenceDateTime() {
        return this.referenceDateTime;
    }


    public void setReferenceDateTime(Date date) {
        this.referenceDateTime = date;
    }

    static Class tagClass;

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so the tag methods
     * need no extra exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
