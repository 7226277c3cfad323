package net.rim.utility.logging.attribute;

/**
 * Provides the specification for Log Attribute
 */
public abstract class LogAttribute
{
    /**
     * Appends this LogAttribute directly to a buffer, so no new String
     * has to be created for the logging.
     *
     * @param buffer the buffer to append this LogAttribute to
     * @return a StringBuilder with this element appended to it
     */
    public abstract StringBuilder appendTo2(StringBuilder buffer);

    /**
     * Appends this LogAttribute to a StringBuffer, for callers that log into one.
     *
     * @param buffer the buffer to append this LogAttribute to
     * @return the same buffer, with this element appended to it
     */
    public StringBuffer appendTo(StringBuffer buffer)
    {
        return buffer.append(appendTo2(new StringBuilder()));
    }

}
