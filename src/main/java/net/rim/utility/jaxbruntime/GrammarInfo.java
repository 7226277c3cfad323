/*
 * Declares the lookups the runtime makes against generated packages. GrammarInfoImpl answers them
 * for one package, and GrammarInfoFacade answers them for several by asking each package in turn.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.bind.JAXBException;

import com.sun.msv.grammar.Grammar;

/**
 * What the runtime knows of one or more generated packages: the root elements, the implementation
 * of each interface, and the grammar used for validation.
 */
public interface GrammarInfo {
    /**
     * Creates the object of a root element and returns its handler, or null when the name is no
     * root element.
     */
    UnmarshallingEventHandler createUnmarshaller(String namespaceUri, String localName, UnmarshallingContext context);

    /** The interface bound to a root element, or null. */
    Class getRootElement(String namespaceUri, String localName);

    /** The root element names as namespace URI / local name pairs, for messages. */
    String[] getProbePoints();

    boolean recognize(String nsUri, String localName);

    /** The implementation class of an interface of the package, or null. */
    Class getDefaultImplementation(Class javaContentInterface);

    /**
     * GrammarInfoImpl loads the grammar anew on each call; DefaultJAXBContextImpl and
     * GrammarInfoFacade cache the result.
     */
    Grammar getGrammar() throws JAXBException;

    /**
     * Both implementations return null, rather than throwing, when the object does not implement
     * the interface.
     */
    XMLSerializable castToXMLSerializable(Object o);

    ValidatableObject castToValidatableObject(Object o);
}
