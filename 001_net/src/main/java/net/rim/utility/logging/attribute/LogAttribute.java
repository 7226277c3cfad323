package net.rim.utility.logging.attribute;

/**
 * Base for attributes that render their own text into a shared StringBuffer. appendTo returns that
 * same buffer so calls can be chained.
 */
public abstract class LogAttribute
{

    /**
     * Appends this log attribute to the specified StringBuffer.
     * If the value of the log attribute is null, the string "NULL"
     * is appended.
     * The method called on the stringbuffer must never be toString() or any method
     * that changes the state of the StringBuffer object.
     * 
     * @param sb
     * @return the passed StringBuffer
     */
    abstract public StringBuffer appendTo(StringBuffer sb);

}
