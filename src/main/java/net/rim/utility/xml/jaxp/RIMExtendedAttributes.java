package net.rim.utility.xml.jaxp;

/**
 * Extended Attributes interface for implementing richer attribute lists for some
 * parsers, such as Crush Binary XML parsers.
 * 
 */
public interface RIMExtendedAttributes {

    /**
     * Test whether the attribute value at the specified index has been 
     * using the default value defined by an XML binary schema.    
     * @param index the index of the attribute in the list.
     * @return true, if the attribute value at the index specified attribute  
     * value has been using the default value defined by an XML binary schema.       
     */
    boolean isDefault(int index);
}
