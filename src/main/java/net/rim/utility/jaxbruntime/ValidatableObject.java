/*
 * Adds to XMLSerializable a raw MSV validator for the object's schema and its generated interface.
 */
package net.rim.utility.jaxbruntime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * A generated object that can be checked against its schema fragment.
 */
public interface ValidatableObject extends XMLSerializable {
    DocumentDeclaration createRawValidator();

    Class getPrimaryInterface();
}
