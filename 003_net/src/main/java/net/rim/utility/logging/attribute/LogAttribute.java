package net.rim.utility.logging.attribute;

/**
 * The abstract base LogAttribute class. To be extended by more complicated attributes.
 */
public abstract class LogAttribute
{
    /**
     * Appends the text representation of this attribute to the text
     *
     * @param text Text that is appended with the text representation of this attribute.
     * @return The newly appended text.
     */
    public abstract StringBuffer appendTo(StringBuffer text);
}
