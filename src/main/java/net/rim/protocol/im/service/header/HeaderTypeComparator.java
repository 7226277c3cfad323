package net.rim.protocol.im.service.header;

import java.util.Comparator;

/**
 * Comparator for ordering extension headers by their type code.  This
 * comparator is used to prepare the PDU header list for delivery.
 */
final class HeaderTypeComparator implements Comparator {
    /**
     * Compares two extension headers by their type codes.
     * 
     * @return a negative value if the first header has a lower type code;
     * zero if they are equal; or a positive value if the first header has
     * a higher type code.
     */
    public int compareByType(ExtensionHeader one, ExtensionHeader two) {
        // Type codes are shorts widened to int, so the subtraction cannot overflow. Equal codes
        // compare as 0.
        return one.getTypeCode() - two.getTypeCode();
    }
    
    
    /**
     * @see #compareByType(ExtensionHeader, ExtensionHeader)
     */
    public int compare(Object oneObj, Object twoObj) {
        return compareByType((ExtensionHeader) oneObj, 
            (ExtensionHeader) twoObj);
    }

}
