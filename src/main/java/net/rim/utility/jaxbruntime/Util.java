package net.rim.utility.jaxbruntime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.relaxng.datatype.Datatype;
import org.relaxng.datatype.DatatypeException;
import org.xml.sax.SAXException;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.TypeIncubator;

/**
 * Error reporting helpers for the serialize methods of the generated objects.
 */
public class Util {
    /** A value of the caller that could not be printed. */
    public static void handlePrintConversionException(Object caller, Exception e, XMLSerializer serializer)
            throws SAXException {
        if (e instanceof SAXException) {
            // wrapping a SAX exception wouldn't be useful
            throw (SAXException) e;
        }
        String message = e.getMessage();
        if (message == null) {
            message = e.toString();
        }
        serializer.reportError(new PrintConversionEventImpl(ValidationEvent.ERROR, message, new ValidationEventLocatorImpl(caller), e));
    }

    /** A property holds an object of a type that its field does not allow. */
    public static void handleTypeMismatchError(XMLSerializer serializer, Object parentObject, String fieldName,
            Object childObject) throws SAXException {
        serializer.reportError(new ValidationEventImpl(ValidationEvent.ERROR,
                "The field " + fieldName + " of " + getUserFriendlyTypeName(parentObject) + " holds a "
                        + getUserFriendlyTypeName(childObject),
                new ValidationEventLocatorImpl(parentObject)));
    }

    /** A required property that is null. */
    public static ValidationEvent createMissingObjectError(Object target, String fieldName) {
        return com.sun.xml.bind.serializer.Util.createMissingObjectError(target, fieldName);
    }

    private static String getUserFriendlyTypeName(Object o) {
        if (o instanceof ValidatableObject) {
            return ((ValidatableObject) o).getPrimaryInterface().getName();
        }
        return o == null ? "null" : o.getClass().getName();
    }

    /**
     * The XML Schema built-in type of the given name, restricted to the given values when there are
     * any (the value types of enumerated attributes).
     */
    public static Datatype createDatatype(String base, String... values) {
        try {
            if (values.length == 0) {
                return DatatypeFactory.getTypeByName(base);
            }
            TypeIncubator inc = new TypeIncubator(DatatypeFactory.getTypeByName(base));
            for (int i = 0; i < values.length; i++) {
                inc.addFacet("enumeration", values[i], false, null);
            }
            return inc.derive(null, null);
        } catch (DatatypeException e) {
            throw new InternalError(e.getMessage());
        }
    }
}
