package net.rim.utility.jaxbruntime;

import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context of the marshaller: namespaces are declared while an element's URIs are
 * collected and prefixes are looked up afterwards.
 */
public interface NamespaceContext2 extends NamespaceContext {
    /**
     * Declares (or looks up) a namespace URI.
     *
     * @return the prefix bound to the URI; "" for the default namespace, never "" when
     *         requirePrefix is set and the URI is not empty
     */
    String declareNamespace(String namespaceUri, String preferedPrefix, boolean requirePrefix);
}
